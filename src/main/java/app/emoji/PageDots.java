/*
 * Paints one dot per panel page in a horizontally centred row, spaced 10dp apart. It reads
 * pageCount, pageIndex and theme from the panel. The current page is drawn in primaryText and the
 * others in half-opaque secondaryText.
 */
package app.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.action.Theme;
import kotlin.jvm.internal.Intrinsics;

/** 页指示圆点：当前页略亮。 */
public final class PageDots extends View {
    public final QuickPanelView panel;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageDots(QuickPanelView panel) {
        super(panel.getContext());
        this.panel = panel;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        QuickPanelView panel = this.panel;
        Theme theme = panel.theme;
        // Nothing is drawn until the panel has a theme.
        if (theme == null) return;

        float r = ViewUtils.dpFloatToPx(this, 3.0f);
        float gap = ViewUtils.dpFloatToPx(this, 10.0f);
        // Centres the row of dots. With 2 pages, the first dot sits half a gap left of centre and
        // the second half a gap right.
        float start = getWidth() / 2.0f - (panel.pageCount - 1) * gap / 2;
        for (int i = 0; i < panel.pageCount; i++) {
            paint.setColor(i == panel.pageIndex ? theme.colorOf("primaryText") : theme.colorWithOpacity("secondaryText", 0.5f));
            canvas.drawCircle(start + i * gap, getHeight() / 2.0f, r, paint);
        }
    }
}
