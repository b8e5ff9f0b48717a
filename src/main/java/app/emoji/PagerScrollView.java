/*
 * Scrolls the quick panel's tile pages horizontally and always settles on a whole page. It keeps
 * panel.pageIndex in step and redraws the page dots. A fast fling moves one page in its direction.
 * A slow fling or a lift without a fling snaps to the nearest page.
 */
package app.emoji;

import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import app.bridge.UiUpdateTask;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * 按页吸附的横向滚动：手指松开 / 甩动后吸附到一整页。
 */
public final class PagerScrollView extends HorizontalScrollView {
    public final QuickPanelView panel;

    public PagerScrollView(QuickPanelView panel) {
        super(panel.getContext());
        this.panel = panel;
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Set when the framework calls fling during a gesture, so that the release handler does not
     * snap a second time. It is cleared on each ACTION_DOWN.
     */
    public boolean flinging;

    /** 甩动速度超过阈值时翻到相邻页，否则吸附到就近一页。 */
    public final void snapToPage(int velocity) {
        // A width of zero or less means the view has not been laid out, so there is no page size
        // to snap to.
        Integer box = getWidth();
        if (box.intValue() <= 0) box = null;
        if (box == null) return;
        int step = box;
        // The threshold is 400dp converted to pixels and compared with the fling velocity.
        float threshold = ViewUtils.dpFloatToPx(this, 400.0f);
        int target;
        if (velocity > threshold) {
            target = panel.pageIndex + 1;
        } else if (velocity < -threshold) {
            target = panel.pageIndex - 1;
        } else {
            // Rounds to the nearest page. With a width of 1000, scrollX 600 gives 1100/1000 = 1
            // and scrollX 400 gives 900/1000 = 0.
            target = (getScrollX() + step / 2) / step;
        }
        // Clamps the target into the valid pages. With 2 pages, a fast forward fling from page 1
        // targets 2 and stays at 1.
        panel.pageIndex = RangesKt.coerceIn(target, 0, panel.pageCount - 1);
        smoothScrollTo(panel.pageIndex * step, 0);
        panel.pageDots.invalidate();
    }

    @Override
    public final void fling(int velocity) {
        // super.fling is not called, so the page snap replaces the default momentum scroll.
        flinging = true;
        snapToPage(velocity);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Hands the new width to a posted UiUpdateTask, which runs later on the UI thread.
        post(new UiUpdateTask(panel, w, this, 2));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");

        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) flinging = false;
        boolean result = super.onTouchEvent(e);
        if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // A release without a fling still snaps, with velocity 0 meaning the nearest page.
            if (!flinging) snapToPage(0);
        }
        return result;
    }
}
