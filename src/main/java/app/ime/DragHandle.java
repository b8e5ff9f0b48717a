/*
 * Touch handle of a floating keyboard panel. A plain handle moves the host's container, and a
 * corner handle resizes it when touched near its right edge. During a drag the container is only
 * translated; on release the position is folded into the host's horizontal and vertical alignment
 * fractions. A resize writes userScale and the alignment and requests a layout on each move that
 * changes the scale. Up or cancel stores the alignment, plus the scale after a resize, in the
 * service's settings preferences.
 */
package app.ime;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.io.UpdateHelper;

import cn.mivirix.ime.MiviRixImeService;
import kotlin.jvm.internal.Intrinsics;

public final class DragHandle extends View {
   public final ImePanelLayout host;
   public final boolean corner;
   public final Paint paint;
   public final RectF bounds;
   /**
    * Raw screen coordinates of the down event; every move delta is measured from these, so drag
    * and resize are relative to where the gesture began.
    */
   public float downX;
   public float downY;
   /**
    * Panel scale captured at the down event; each resize move derives the new scale from this
    * base, not from the previous move.
    */
   public float startScale;
   public boolean resizing;

   public DragHandle(ImePanelLayout host, MiviRixImeService service, boolean corner) {
      super(service);
      this.host = host;
      this.corner = corner;
      Paint strokePaint = new Paint(1);
      strokePaint.setStrokeWidth(host.dpToPx(2));
      strokePaint.setStrokeCap(Paint.Cap.ROUND);
      this.paint = strokePaint;
      this.bounds = new RectF();
      this.startScale = 1.0F;
      this.setContentDescription(corner ? "拖动键盘，右下角调大小" : "拖动键盘");
   }

   @Override
   public final void onDraw(Canvas canvas) {
      Intrinsics.checkNotNullParameter(canvas, "canvas");
      Paint strokePaint = this.paint;
      ImePanelLayout layout = this.host;
      // The color is fetched from the current theme on each draw, so a theme change appears on the
      // next redraw.
      strokePaint.setColor(layout.contentView.getTheme().colorWithOpacity("secondaryText", 0.7F));
      if (!this.corner) {
         float barWidth = layout.dpToPx(36);
         float barHeight = layout.dpToPx(4);
         RectF rect = this.bounds;
         // Centers a 36dp by 4dp bar; a corner radius of half the height makes both ends fully
         // round.
         rect.set(((float)this.getWidth() - barWidth) / (float)2, ((float)this.getHeight() - barHeight) / (float)2, ((float)this.getWidth() + barWidth) / (float)2, ((float)this.getHeight() + barHeight) / (float)2);
         float radius = barHeight / (float)2;
         canvas.drawRoundRect(rect, radius, radius, strokePaint);
      } else {
         // 右下角画三道斜线，提示可拖动缩放
         float right = (float)this.getWidth() - layout.dpToPx(7);
         float bottom = (float)this.getHeight() - layout.dpToPx(5);

         for(int step = 1; step < 4; ++step) {
            float length = layout.dpToPx(step * 4);
            canvas.drawLine(right - length, bottom, right, bottom - length, strokePaint);
         }
      }

   }

   @Override
   public final boolean onTouchEvent(MotionEvent e) {
      Intrinsics.checkNotNullParameter(e, "e");
      int action = e.getActionMasked();
      ImePanelLayout layout = this.host;
      // Masked MotionEvent actions: 0 down, 1 up, 2 move, 3 cancel. Up and cancel fall through to
      // the shared release handling below; any other action is consumed with no effect.
      if (action != 0) {
         if (action != 1) {
            if (action == 2) {
               if (!this.resizing) {
                  // A drag only shifts the container by translation, with no layout pass; the
                  // offset becomes alignment on release.
                  layout.container.setTranslationX(e.getRawX() - this.downX);
                  layout.container.setTranslationY(e.getRawY() - this.downY);
                  return true;
               }

               float baseScale = this.startScale;
               float dx = e.getRawX() - this.downX;
               float dy = e.getRawY() - this.downY;
               float scaledWidth = layout.panelWidth * baseScale;
               float scaledHeight = layout.contentHeight * baseScale;
               // 把拖动位移投影到面板对角线方向，换算成新的缩放比例
               float newScale = UpdateHelper.clampFloat(((dy * scaledHeight + dx * scaledWidth) / (scaledHeight * scaledHeight + scaledWidth * scaledWidth) + 1) * baseScale, layout.minScale, layout.maxScale);
               if (newScale != layout.scale) {
                  View container = layout.container;
                  float left = (float)container.getLeft();
                  float spaceX = (float)layout.getWidth() - layout.panelWidth * newScale;
                  // Alignment is the container's left edge divided by the free width at the new
                  // scale, floored at 1 px so the division never uses zero or a negative. This
                  // keeps the top-left corner in place while the panel grows or shrinks.
                  layout.horizontalAlign = UpdateHelper.clampFloat(left / (spaceX < 1.0F ? 1.0F : spaceX), 0.0F, 1.0F);
                  float top = (float)container.getTop();
                  float spaceY = (float)layout.availableHeight - layout.barsHeight - layout.contentHeight * newScale;
                  layout.verticalAlign = UpdateHelper.clampFloat(top / (spaceY < 1.0F ? 1.0F : spaceY), 0.0F, 1.0F);
                  layout.userScale = newScale;
                  layout.requestLayout();
                  return true;
               }

               return true;
            }

            if (action != 3) {
               return true;
            }
         }

         // Release after a drag. Example: parent width 1080, container width 880, left 0 and
         // translationX 50 give horizontalAlign 50 / 200 = 0.25. Translation is then cleared, so
         // layout alone places the container.
         if (!this.resizing) {
            int width = layout.getWidth();
            View container = layout.container;
            int spaceX = width - container.getWidth();
            int safeX = spaceX < 1 ? 1 : spaceX;
            int spaceY = layout.availableHeight - container.getHeight();
            int safeY = spaceY < 1 ? 1 : spaceY;
            float left = (float)container.getLeft();
            layout.horizontalAlign = UpdateHelper.clampFloat((container.getTranslationX() + left) / (float)safeX, 0.0F, 1.0F);
            float top = (float)container.getTop();
            layout.verticalAlign = UpdateHelper.clampFloat((container.getTranslationY() + top) / (float)safeY, 0.0F, 1.0F);
            container.setTranslationX(0.0F);
            container.setTranslationY(0.0F);
            this.requestLayout();
         }

         ImeActionHandler callbacks = layout.callbacks;
         float x = layout.horizontalAlign;
         float y = layout.verticalAlign;
         Float savedScale;
         // The scale is saved only after a resize, and never when userScale is NaN.
         if (this.resizing && !Float.isNaN(layout.userScale)) {
            savedScale = layout.userScale;
         } else {
            savedScale = null;
         }

         MiviRixImeService service = callbacks.service;
         SettingsStore settings = service.settings;
         if (settings == null)
            Intrinsics.throwUninitializedPropertyAccessException("settings");
         settings.prefs.edit().putFloat("floatingX", x).putFloat("floatingY", y).apply();
         if (savedScale != null) {
            float value = savedScale;
            SettingsStore currentSettings = service.settings;
            if (currentSettings == null)
               Intrinsics.throwUninitializedPropertyAccessException("settings");
            boolean landscape = service.isLandscape();
            // Portrait and landscape keep separate scales, chosen by the service's current
            // orientation.
            currentSettings.prefs.edit().putFloat(landscape ? "floatingScaleLandscape" : "floatingScalePortrait", value).apply();
         }

         return true;
      } else {
         this.downX = e.getRawX();
         this.downY = e.getRawY();
         this.startScale = layout.scale;
         boolean onCorner;
         // Resizing needs both a corner handle and a touch within its rightmost 44dp; any other
         // touch on a corner handle drags.
         if (this.corner && e.getX() >= (float)this.getWidth() - layout.dpToPx(44)) {
            onCorner = true;
         } else {
            onCorner = false;
         }

         this.resizing = onCorner;
         return true;
      }
   }
}
