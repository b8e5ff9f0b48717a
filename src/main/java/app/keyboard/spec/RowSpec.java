/*
 * Value holder for one keyboard row: four floats (inset, height scale, start and end offsets) and
 * a list of keys. equals compares the floats with Float.compare and the key list by position.
 * hashCode folds the same fields in the same order, so equal rows always hash alike.
 */
package app.keyboard.spec;

import app.bridge.HashUtils;

import java.util.ArrayList;

public final class RowSpec {
   public final float inset;
   public final float heightScale;
   public final float offsetStart;
   public final float offsetEnd;
   public final ArrayList keys;

   public RowSpec(float inset, float heightScale, float offsetStart, float offsetEnd, ArrayList keys) {
      this.inset = inset;
      this.heightScale = heightScale;
      this.offsetStart = offsetStart;
      this.offsetEnd = offsetEnd;
      this.keys = keys;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof RowSpec)) {
         return false;
      } else {
         RowSpec that = (RowSpec)other;
         // Float.compare counts NaN as equal to NaN and 0.0f as unequal to -0.0f, matching
         // Float.hashCode.
         if (Float.compare(this.inset, that.inset) != 0) {
            return false;
         } else if (Float.compare(this.heightScale, that.heightScale) != 0) {
            return false;
         } else if (Float.compare(this.offsetStart, that.offsetStart) != 0) {
            return false;
         } else if (Float.compare(this.offsetEnd, that.offsetEnd) != 0) {
            return false;
         } else {
            return this.keys.equals(that.keys);
         }
      }
   }

   @Override
   public final int hashCode() {
      int partial = HashUtils.combineFloatHash(HashUtils.combineFloatHash(HashUtils.combineFloatHash(Float.hashCode(this.inset) * 31, 31, this.heightScale), 31, this.offsetStart), 31, this.offsetEnd);
      // keys must be non-null; it is added last without a final multiply.
      return this.keys.hashCode() + partial;
   }

   @Override
   public final String toString() {
      return "RowSpec(inset=" + this.inset + ", heightScale=" + this.heightScale + ", offsetStart=" + this.offsetStart + ", offsetEnd=" + this.offsetEnd + ", keys=" + this.keys + ")";
   }
}
