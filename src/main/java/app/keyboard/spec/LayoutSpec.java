/*
 * Value holder for one layout: an id, a kind string and a list of rows, compared and hashed by all
 * three in order. id, kind and rows must be non-null, since equals and hashCode call methods on
 * them directly. Row order matters because list equality is positional.
 */
package app.keyboard.spec;

import app.bridge.HashUtils;

import java.util.ArrayList;

public final class LayoutSpec {
   public final String id;
   public final String kind;
   public final ArrayList rows;

   public LayoutSpec(String id, String kind, ArrayList rows) {
      this.id = id;
      this.kind = kind;
      this.rows = rows;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof LayoutSpec)) {
         return false;
      } else {
         LayoutSpec that = (LayoutSpec)other;
         if (!this.id.equals(that.id)) {
            return false;
         } else if (!this.kind.equals(that.kind)) {
            return false;
         } else {
            return this.rows.equals(that.rows);
         }
      }
   }

   @Override
   public final int hashCode() {
      int partial = HashUtils.combineStringHash(this.id.hashCode() * 31, 31, this.kind);
      return this.rows.hashCode() + partial;
   }

   @Override
   public final String toString() {
      return "LayoutSpec(id=" + this.id + ", kind=" + this.kind + ", rows=" + this.rows + ")";
   }
}
