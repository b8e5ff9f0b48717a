/*
 * Draws a rounded key: first a translucent black copy shifted down by keyShadowOffsetDp as the
 * shadow, then the fill, then an optional 1 dp outline. The key rect's bottom is raised by the
 * same offset, so the shadow ends at the drawable's bottom edge.
 */
package app.emoji;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import kotlin.jvm.internal.Intrinsics;

public final class KeyShadowDrawable extends Drawable {
    public final PinyinKeyboardView owner;
    public final Paint paint;
    public int fillColor;
    public int strokeColor;

    public KeyShadowDrawable(PinyinKeyboardView pinyinKeyboardView) {
        super();
        this.owner = pinyinKeyboardView;
        this.paint = new Paint(1);
    }

    @Override
    public final void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        PinyinKeyboardView inst = this.owner;
        float offset = ViewUtils.dpFloatToPx(inst, inst.params.keyShadowOffsetDp);
        RectF rect = new RectF(getBounds());
        // Example: a 2 dp offset at density 3 is 6 px. With bounds 0..120 the key covers 0..114
        // and the shadow covers 6..120.
        rect.bottom -= offset;
        float rPx = ViewUtils.dpFloatToPx(inst, inst.params.keyCornerDp);
        Paint pa = this.paint;
        pa.setStyle(Paint.Style.FILL);
        pa.setColor(Color.argb(inst.params.keyShadowAlpha, 0, 0, 0));
        RectF shadow = new RectF(rect);
        shadow.offset(0.0f, offset);
        canvas.drawRoundRect(shadow, rPx, rPx, pa);
        pa.setColor(this.fillColor);
        canvas.drawRoundRect(rect, rPx, rPx, pa);
        // The outline is drawn only when strokeColor has nonzero alpha, so an alpha-zero color
        // means no outline.
        if (Color.alpha(this.strokeColor) != 0) {
            pa.setStyle(Paint.Style.STROKE);
            pa.setStrokeWidth(ViewUtils.dpFloatToPx(inst, 1.0f));
            pa.setColor(this.strokeColor);
            canvas.drawRoundRect(rect, rPx, rPx, pa);
        }
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, matching the semi-transparent shadow and rounded corners.
        return -3;
    }

    @Override
    public final void setAlpha(int i) {
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }
}
