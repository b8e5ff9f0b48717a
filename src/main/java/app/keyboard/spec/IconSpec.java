/*
 * Immutable value for an icon: six float measurements (ink box position and size, a stroke width
 * and a scale) and a list of layers. equals compares each float with Float.compare and the list
 * with its own equals, so two specs match only if every number matches and every layer matches in
 * order. hashCode folds the same fields in the same order.
 */
package app.keyboard.spec;

import app.bridge.HashUtils;

import java.util.ArrayList;

public final class IconSpec {
   public final float inkX;
   public final float inkY;
   public final float inkW;
   public final float inkH;
   public final float strokeWidth;
   public final float scale;
   public final ArrayList layers;

   public IconSpec(float inkX, float inkY, float inkW, float inkH, float strokeWidth, float scale, ArrayList layers) {
      this.inkX = inkX;
      this.inkY = inkY;
      this.inkW = inkW;
      this.inkH = inkH;
      this.strokeWidth = strokeWidth;
      this.scale = scale;
      this.layers = layers;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof IconSpec)) {
         return false;
      } else {
         IconSpec that = (IconSpec)other;
         // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==,
         // which keeps equals consistent with Float.hashCode.
         if (Float.compare(this.inkX, that.inkX) != 0) {
            return false;
         } else if (Float.compare(this.inkY, that.inkY) != 0) {
            return false;
         } else if (Float.compare(this.inkW, that.inkW) != 0) {
            return false;
         } else if (Float.compare(this.inkH, that.inkH) != 0) {
            return false;
         } else if (Float.compare(this.strokeWidth, that.strokeWidth) != 0) {
            return false;
         } else if (Float.compare(this.scale, that.scale) != 0) {
            return false;
         } else {
            return this.layers.equals(that.layers);
         }
      }
   }

   @Override
   public final int hashCode() {
      int partial = HashUtils.combineFloatHash(HashUtils.combineFloatHash(HashUtils.combineFloatHash(HashUtils.combineFloatHash(HashUtils.combineFloatHash(Float.hashCode(this.inkX) * 31, 31, this.inkY), 31, this.inkW), 31, this.inkH), 31, this.strokeWidth), 31, this.scale);
      // layers must be non-null; its list hash depends on element order.
      return this.layers.hashCode() + partial;
   }

   @Override
   public final String toString() {
      return "IconSpec(inkX=" + this.inkX + ", inkY=" + this.inkY + ", inkW=" + this.inkW + ", inkH=" + this.inkH + ", strokeWidth=" + this.strokeWidth + ", scale=" + this.scale + ", layers=" + this.layers + ")";
   }
}
