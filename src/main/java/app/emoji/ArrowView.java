package app.emoji;

import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

public final class ArrowView extends View {
    public final CandidateBarView owner;

    public ArrowView(ContextWrapper context, CandidateBarView owner) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Draws the expand icon in a 28 dp square centred horizontally. For example, at 2 px per
        // dp with a 100 px height and a 10 dp glossRowDp, size = 56 and centerY = (20 + 100) / 2
        // = 60, so the square spans y 32 to 88.
        float size = ViewUtils.dpFloatToPx(this, 28.0F);
        float centerY = (ViewUtils.dpFloatToPx(this, this.owner.style.glossRowDp) + (float) this.getHeight()) / 2.0F;
        float half = size / 2.0F;
        RectF bounds = new RectF(((float) this.getWidth() - size) / 2.0F, centerY - half, ((float) this.getWidth() + size) / 2.0F, centerY + half);
        // The arrow points the other way while the candidates are expanded
        if (this.owner.expanded) {
            canvas.rotate(180.0F, bounds.centerX(), bounds.centerY());
        }

        int color = this.owner.lastSecondaryColor;
        // The same secondary colour is passed for both colour arguments.
        this.owner.inputListener.drawIcon(canvas, "expand", bounds, color, color, false);
    }
}
