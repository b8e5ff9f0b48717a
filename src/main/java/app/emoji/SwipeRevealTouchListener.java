/*
 * Lets a clipboard panel row slide left to uncover its action buttons, up to revealWidth pixels.
 * Once a horizontal drag is recognised, the view follows the finger within that range, and on case
 * 1 or 3 it snaps fully open or shut and records the open view in panel.revealedView.
 */
package app.emoji;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class SwipeRevealTouchListener implements View.OnTouchListener {
    public final ClipboardPanel panel;
    public final float revealWidth;

    public SwipeRevealTouchListener(ClipboardPanel panel, float revealWidth) {
        this.panel = panel;
        this.revealWidth = revealWidth;
    }

    public float startX;
    public float startY;
    public float startTranslation;
    public boolean swiping;

    @Override
    final public boolean onTouch(View v, MotionEvent e) {
        ClipboardPanel clipboardPanel = panel;
        float width = revealWidth;
        View view = v;
        MotionEvent event = e;
        Intrinsics.checkNotNullParameter(view, "v");
        Intrinsics.checkNotNullParameter(event, "e");
        switch (event.getActionMasked()) {
            case 0:
                // Adding the current translation measures the touch in the parent's frame, because
                // getX moves with a translated view; without it, deltaX would shrink as the row
                // slides.
                startX = event.getX() + view.getTranslationX();
                startY = event.getY();
                startTranslation = view.getTranslationX();
                swiping = false;
                View revealed = clipboardPanel.revealedView;
                // Touching a different row closes the one that is already open.
                if (revealed != null && revealed != view) {
                    clipboardPanel.dismissReveal();
                }
                break;
            case 2:
                float deltaX = event.getX() + view.getTranslationX() - startX;
                // A drag counts once it passes 12dp sideways and is more than twice the vertical
                // movement; at one px per dp, 20px across with 8px down qualifies, but 20px with
                // 12px does not.
                if (!swiping && Math.abs(deltaX) > ViewUtils.dpToPx(view, 12)
                        && Math.abs(deltaX) > Math.abs(event.getY() - startY) * 2.0f) {
                    swiping = true;
                    view.setPressed(false);
                    view.cancelLongPress();
                    ViewParent parent = view.getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (swiping) {
                    // The offset stays between -revealWidth and 0, so a row can only move left.
                    view.setTranslationX(RangesKt.coerceIn(startTranslation + deltaX, -width, 0.0F));
                    break;
                }
                break;
            case 1:
            case 3:
                if (swiping) {
                    // Snap open once dragged past half of the action area, otherwise snap back.
                    boolean save = view.getTranslationX() < (-width) / 2;
                    view.animate().translationX(save ? -width : 0.0F).setDuration(120L).start();
                    clipboardPanel.revealedView = save ? view : null;
                    return true;
                }
                break;
        }
        // Returns false until a swipe starts, so a plain tap still reaches the row's click and
        // long-click listeners.
        return swiping;
    }
}
