/*
 * Fills its whole bounds with the host content view's background color, read again on every draw.
 * If that background is a GradientDrawable with a color, its default color is used; otherwise a
 * fixed fallback color is used.
 */
package app.ime;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import kotlin.jvm.internal.Intrinsics;


public final class ColorFallbackDrawable extends Drawable {
   public final ImePanelLayout host;
   public final Paint paint = new Paint();

   public ColorFallbackDrawable(ImePanelLayout host) {
      this.host = host;
   }

   @Override
   public final void draw(Canvas canvas) {
      Intrinsics.checkNotNullParameter(canvas, "canvas");
      Paint fillPaint = this.paint;
      Drawable background = this.host.contentView.getBackground();
      GradientDrawable gradient = background instanceof GradientDrawable ? (GradientDrawable)background : null;
      ColorStateList color;
      // Only the state list's default color is taken, so state-specific colors of the background
      // never show here.
      if (gradient != null && (color = gradient.getColor()) != null) {
         fillPaint.setColor(color.getDefaultColor());
         canvas.drawRect(this.getBounds(), fillPaint);
      } else {
         fillPaint.setColor(-3355444);
         canvas.drawRect(this.getBounds(), fillPaint);
      }

   }

   /**
    * Alpha and color filter requests are dropped, so the fill is never faded or tinted.
    */
   @Override
   public final void setAlpha(int alpha) {
   }

   @Override
   public final void setColorFilter(ColorFilter filter) {
   }

   @Override
   public final int getOpacity() {
      return -1;
   }
}
