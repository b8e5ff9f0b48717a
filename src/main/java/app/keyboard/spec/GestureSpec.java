/*
 * Immutable value holder for one gesture entry: an id, a trigger, a move, a title and a
 * description, all plain strings set once in the constructor. equals compares all five fields in
 * order with null-safe Kotlin equality, and hashCode folds the same five fields, so equal
 * instances hash alike. toString prints trigger under the label "on" and description under "desc".
 */
package app.keyboard.spec;

import app.bridge.HashUtils;
import kotlin.jvm.internal.Intrinsics;


public final class GestureSpec {
   public final String id;
   public final String trigger;
   public final String move;
   public final String title;
   public final String description;

   public GestureSpec(String id, String trigger, String move, String title, String description) {
      this.id = id;
      this.trigger = trigger;
      this.move = move;
      this.title = title;
      this.description = description;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof GestureSpec)) {
         return false;
      } else {
         GestureSpec that = (GestureSpec)other;
         if (!Intrinsics.areEqual(this.id, that.id)) {
            return false;
         } else if (!Intrinsics.areEqual(this.trigger, that.trigger)) {
            return false;
         } else if (!Intrinsics.areEqual(this.move, that.move)) {
            return false;
         } else if (!Intrinsics.areEqual(this.title, that.title)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.description, that.description);
         }
      }
   }

   @Override
   public final int hashCode() {
      // Calls hashCode on id and description directly, so both must be non-null here even though
      // equals accepts nulls; trigger, move and title are mixed in through HashUtils.
      int partial = HashUtils.combineStringHash(HashUtils.combineStringHash(HashUtils.combineStringHash(this.id.hashCode() * 31, 31, this.trigger), 31, this.move), 31, this.title);
      return this.description.hashCode() + partial;
   }

   @Override
   public final String toString() {
      return "GestureSpec(id=" + this.id + ", on=" + this.trigger + ", move=" + this.move + ", title=" + this.title + ", desc=" + this.description + ")";
   }
}
