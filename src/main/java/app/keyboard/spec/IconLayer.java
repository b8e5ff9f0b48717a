/*
 * Immutable value for one icon layer: three strings named tone, path and draw, plus an even-odd
 * flag. equals checks the strings with null-safe Kotlin equality and the flag with ==. hashCode
 * mixes the same four fields in that order, so equal layers get equal hashes.
 */
package app.keyboard.spec;

import app.bridge.HashUtils;
import kotlin.jvm.internal.Intrinsics;


public final class IconLayer {
   public final String tone;
   public final String path;
   public final String draw;
   public final boolean evenOdd;

   public IconLayer(String tone, String path, String draw, boolean evenOdd) {
      this.tone = tone;
      this.path = path;
      this.draw = draw;
      this.evenOdd = evenOdd;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof IconLayer)) {
         return false;
      } else {
         IconLayer that = (IconLayer)other;
         if (!Intrinsics.areEqual(this.tone, that.tone)) {
            return false;
         } else if (!Intrinsics.areEqual(this.path, that.path)) {
            return false;
         } else if (!Intrinsics.areEqual(this.draw, that.draw)) {
            return false;
         } else {
            return this.evenOdd == that.evenOdd;
         }
      }
   }

   @Override
   public final int hashCode() {
      // tone must be non-null because its hashCode is called directly; path and draw are folded in
      // through HashUtils.
      int partial = HashUtils.combineStringHash(HashUtils.combineStringHash(this.tone.hashCode() * 31, 31, this.path), 31, this.draw);
      return Boolean.hashCode(this.evenOdd) + partial;
   }

   @Override
   public final String toString() {
      return "IconLayer(tone=" + this.tone + ", path=" + this.path + ", draw=" + this.draw + ", evenOdd=" + this.evenOdd + ")";
   }
}
