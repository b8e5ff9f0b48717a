/*
 * Holds one positioned label: the owning key id, its text, the draw coordinates, the size and the
 * Paint alignment.
 */
package actions;

import android.graphics.Paint;

import kotlin.jvm.internal.Intrinsics;

public final class TextLabel {
    public final String keyId;
    public final String text;
    public final float textX;
    public final float textY;
    public final float textSize;
    public final Paint.Align textAlign;

    public TextLabel(String keyId, String text, float x, float y, float size, Paint.Align align) {
        // Text and align throw NullPointerException when null; keyId may be null.
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(align, "align");
        this.keyId = keyId;
        this.text = text;
        this.textX = x;
        this.textY = y;
        this.textSize = size;
        this.textAlign = align;
    }
}
