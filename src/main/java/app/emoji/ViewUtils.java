/*
 * Holds view helpers. There are dp-to-pixel conversions based on display density, a rounded
 * GradientDrawable builder, and defaultTypeface, which is chosen once when the class loads.
 */
package app.emoji;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

import app.bridge.TypefaceCompat;
import kotlin.jvm.internal.Intrinsics;

public abstract class ViewUtils {
    public static final Typeface defaultTypeface;

    static {
        Typeface face;
        // API 28 and up uses TypefaceCompat.lightTypeface(). Older versions load the
        // "sans-serif-light" family by name.
        if (Build.VERSION.SDK_INT >= 28) {
            Typeface sans = Typeface.SANS_SERIF;
            face = TypefaceCompat.lightTypeface();
            Intrinsics.checkNotNullExpressionValue(face, "create(...)");
        } else {
            Typeface light = Typeface.create("sans-serif-light", Typeface.NORMAL);
            Intrinsics.checkNotNullExpressionValue(light, "create(...)");
            face = light;
        }
        defaultTypeface = face;
    }

    public final static float dpFloatToPx(View view, float f) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        return view.getResources().getDisplayMetrics().density * f;
    }

    /**
     * Truncates toward zero. Example: density 2.625 × 12 dp is 31.5, which gives 31 px; a small dp
     * value can round down to 0.
     */
    public final static int dpToPx(View view, int f) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        return (int) (view.getResources().getDisplayMetrics().density * f);
    }

    public final static GradientDrawable createRoundedBackground(int color, float cornerRadius, int strokeColor, int strokeWidth) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(cornerRadius);
        gd.setColor(color);
        // An outline is added only when the stroke color has nonzero alpha, so passing 0 gives a
        // plain filled shape.
        if (Color.alpha(strokeColor) != 0) gd.setStroke(strokeWidth, strokeColor);
        return gd;
    }
}
