/*
 * Groups the values needed to draw one key's label: the key's size, a typeface and text color, a
 * language, the label size, and ascent and descent for vertical placement. Every field is final,
 * so a new instance is needed whenever any value changes.
 */
package actions;

import android.graphics.Typeface;

import app.action.ShuangpinTable;

import kotlin.jvm.internal.Intrinsics;

public final class KeyStyle {
    public final float keyWidth;
    public final float keyHeight;
    public final ShuangpinTable textStyle;
    public final Typeface typeface;
    public final int textColor;
    public final String language;
    public final float labelSize;
    public final float ascent;
    public final float descent;

    public KeyStyle(float keyWidth, float keyHeight, ShuangpinTable textStyle, Typeface typeface, int textColor, String language, float labelSize, float ascent, float descent) {
        // Only language is null-checked; the Kotlin intrinsic throws NullPointerException when it
        // is null, while the other reference fields are accepted as given.
        Intrinsics.checkNotNullParameter(language, "language");
        this.keyWidth = keyWidth;
        this.keyHeight = keyHeight;
        this.textStyle = textStyle;
        this.typeface = typeface;
        this.textColor = textColor;
        this.language = language;
        this.labelSize = labelSize;
        this.ascent = ascent;
        this.descent = descent;
    }
}
