/*
 * Pairs a behavior name with an argument map, compared and hashed by both. KeySpec.popupChars
 * reads the "popup" behavior and its "charsByLang" or "chars" arguments from such a binding.
 */
package app.keyboard.spec;


import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public final class KeyBinding {
   public final String behavior;
   public final Map args;

   public KeyBinding(String behavior, Map args) {
      this.behavior = behavior;
      this.args = args;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof KeyBinding)) {
         return false;
      } else {
         KeyBinding that = (KeyBinding)other;
         if (!Intrinsics.areEqual(this.behavior, that.behavior)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.args, that.args);
         }
      }
   }

   @Override
   public final int hashCode() {
      // behavior and args must be non-null here, since hashCode is called on each directly.
      return this.behavior.hashCode() * 31 + this.args.hashCode();
   }

   @Override
   public final String toString() {
      return "KeyBinding(behavior=" + this.behavior + ", args=" + this.args + ")";
   }
}
