/*
 * Static helpers that build sans-serif typefaces at fixed weights and set two layout flags.
 */
package app.bridge;

import android.graphics.Typeface;
import android.text.StaticLayout;
import android.view.WindowManager;

public abstract class TypefaceCompat {
   public static Typeface lightTypeface() {
      // Weight 350 falls between light (300) and regular (400); the false argument keeps it
      // upright, not italic.
      return Typeface.create(Typeface.SANS_SERIF, 350, false);
   }

   public static Typeface typefaceWithWeight(int weight) {
      return Typeface.create(Typeface.SANS_SERIF, weight, false);
   }

   public static void enableFallbackLineSpacing(StaticLayout.Builder builder) {
      builder.setUseLineSpacingFromFallbacks(true);
   }

   public static void enableCutoutShortEdges(WindowManager.LayoutParams params) {
      // Value 1 is the short-edges mode, which lets the window extend into a display cutout on the
      // short edges.
      params.layoutInDisplayCutoutMode = 1;
   }

   public static Typeface thinTypeface() {
      return Typeface.create(Typeface.SANS_SERIF, 200, false);
   }
}
