/*
 * Immutable description of one keyboard key: display text in several forms, icon and hint
 * settings, size in the row, and bindings for tap, hold and swipe-up. labelFor picks the text to
 * draw from the per-field, per-language and plain labels and applies shift casing. popupChars
 * picks the hold binding for a language and returns its popup character list, uppercased under
 * shift. All fields are set once in the constructor, and equals and hashCode cover every field, so
 * keys compare by value.
 */
package app.keyboard.spec;

import app.action.LockState;

import app.bridge.HashUtils;



import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class KeySpec {
   public final String id;
   public final String label;
   /**
    * Label per language tag; labelFor tries the requested language first and otherwise takes the
    * first value in insertion order.
    */
   public final LinkedHashMap labelByLang;
   /**
    * Label keyed by field string; when it has an entry for the requested field, that entry wins
    * over every language-based label.
    */
   public final LinkedHashMap labelByField;
   /**
    * When non-null, labelFor ignores all label maps: "language" yields a language-switch caption
    * and any other value yields null.
    */
   public final String labelKind;
   public final String icon;
   public final String iconKind;
   public final String t9Digit;
   /**
    * When non-null, labelFor returns it as is, before any field or language lookup and without
    * shift casing.
    */
   public final String t9Letters;
   /**
    * Compared with equals and hashed directly, so it is expected to be non-null; "function" and
    * "enter" make isFunctionKey true.
    */
   public final String style;
   public final float width;
   public final String a11y;
   public final String hint;
   public final String hintPos;
   public final String hint2;
   public final String hintTop;
   public final String hintLabel;
   public final String hintLabelKind;
   public final String hintLabelPos;
   public final KeyBinding tap;
   public final KeyBinding hold;
   /**
    * Hold binding per language tag; popupChars uses it in place of hold when it has an entry for
    * the language.
    */
   public final LinkedHashMap holdByLang;
   public final KeyBinding swipeUp;
   public final int rowSpan;
   public final ArrayList stack;
   public final ArrayList stackHold;
   public final ArrayList stackHint;

   public KeySpec(
           String id, String label, LinkedHashMap labelByLang, LinkedHashMap labelByField, String labelKind, String icon,
           String iconKind, String t9Digit, String t9Letters, String style,
           float width, String a11y, String hint, String hintPos, String hint2, String hintTop,
           String hintLabel, String hintLabelKind, String hintLabelPos,
           KeyBinding tap, KeyBinding hold, LinkedHashMap holdByLang, KeyBinding swipeUp, int rowSpan,
           ArrayList stack, ArrayList stackHold, ArrayList stackHint) {
      // Rejects a null id up front; equals and hashCode rely on this when they use id directly.
      Intrinsics.checkNotNullParameter(id, "id");
      this.id = id;
      this.label = label;
      this.labelByLang = labelByLang;
      this.labelByField = labelByField;
      this.labelKind = labelKind;
      this.icon = icon;
      this.iconKind = iconKind;
      this.t9Digit = t9Digit;
      this.t9Letters = t9Letters;
      this.style = style;
      this.width = width;
      this.a11y = a11y;
      this.hint = hint;
      this.hintPos = hintPos;
      this.hint2 = hint2;
      this.hintTop = hintTop;
      this.hintLabel = hintLabel;
      this.hintLabelKind = hintLabelKind;
      this.hintLabelPos = hintLabelPos;
      this.tap = tap;
      this.hold = hold;
      this.holdByLang = holdByLang;
      this.swipeUp = swipeUp;
      this.rowSpan = rowSpan;
      this.stack = stack;
      this.stackHold = stackHold;
      this.stackHint = stackHint;
   }

   public final boolean isFunctionKey() {
      String style = this.style;
      // A null style yields false here rather than an exception.
      return Intrinsics.areEqual(style, "function") || Intrinsics.areEqual(style, "enter");
   }

   /**
    * Resolves the text to draw for this key. Without labelKind the order is: t9Letters, then
    * labelByField[field], then labelByLang[language] or the first labelByLang value, then label,
    * else null. Example: with labelByLang {en:"a", de:"ä"}, language "fr" and shift on, the first
    * value "a" is taken and then uppercased to "A".
    */
   public final String labelFor(String layoutKind, String language, LockState shift, String field, boolean capsLock, boolean t9Shift) {
      Intrinsics.checkNotNullParameter(language, "language");
      Intrinsics.checkNotNullParameter(shift, "shift");
      Intrinsics.checkNotNullParameter(field, "field");
      String kind = this.labelKind;
      if (kind == null) {
         String letters = this.t9Letters;
         if (letters != null) {
            return letters;
         } else {
            LinkedHashMap byField = this.labelByField;
            if (byField != null) {
               String fieldLabel = (String)byField.get(field);
               if (fieldLabel != null) {
                  return fieldLabel;
               }
            }

            String text;
            resolved: {
               LinkedHashMap byLang = this.labelByLang;
               if (byLang != null) {
                  text = (String)byLang.get(language);
                  if (text == null) {
                     // CollectionsKt.first throws NoSuchElementException on an empty map, so a
                     // non-null labelByLang must hold at least one entry; a null value found here
                     // falls through to label.
                     text = (String)CollectionsKt.first(byLang.values());
                  }

                  if (text != null) {
                     break resolved;
                  }
               }

               text = this.label;
               if (text == null) {
                  return null;
               }
            }

            // a single ASCII lowercase letter ('{' follows 'z')
            boolean lowercaseLetter = false;
            // Only one-character labels from 'a' to 'z' are recased; "ä" or "ab" pass through
            // unchanged under shift.
            if (text.length() == 1) {
               char first = text.charAt(0);
               if ('a' <= first && first < '{') {
                  lowercaseLetter = true;
               }
            }

            // Any LockState other than OFF uppercases the letter, so "q" becomes "Q".
            if (lowercaseLetter && shift != LockState.OFF) {
               String upper = text.toUpperCase(Locale.ROOT);
               Intrinsics.checkNotNullExpressionValue(upper, "toUpperCase(...)");
               return upper;
            } else if (lowercaseLetter && capsLock && t9Shift && language.equals("zh") && layoutKind.equals("alpha26")) {
               String upper = text.toUpperCase(Locale.ROOT);
               Intrinsics.checkNotNullExpressionValue(upper, "toUpperCase(...)");
               return upper;
            } else {
               return text;
            }
         }
      } else if (kind.equals("language")) {
         // layoutKind is read only when language is "zh", so it must be non-null then. Outcomes:
         // zh on t9 gives "ABC", zh elsewhere gives "EN", and any other language gives "中".
         if (language.equals("zh") && layoutKind.equals("t9")) {
            return "ABC";
         } else {
            return language.equals("zh") ? "EN" : "中";
         }
      } else {
         // Any other non-null labelKind yields no text.
         return null;
      }
   }

   /**
    * Returns the popup characters for this key. A per-language hold binding overrides hold. Only
    * the "popup" behavior yields characters; every other case returns EmptyList.INSTANCE.
    */
   public final List popupChars(String language, LockState shift) {
      Intrinsics.checkNotNullParameter(language, "language");
      Intrinsics.checkNotNullParameter(shift, "shift");
      Map byLang = this.holdByLang;
      KeyBinding binding;
      // Falls back to hold both when holdByLang is null and when it has no entry for this
      // language.
      if (byLang == null || (binding = (KeyBinding)byLang.get(language)) == null) {
         binding = this.hold;
      }

      List empty = EmptyList.INSTANCE;
      if (binding != null && binding.behavior.equals("popup")) {
         Map args = binding.args;
         Object byLangValue = args.get("charsByLang");
         Map charsByLang;
         // A charsByLang argument that is missing or not a Map is treated as absent, so the plain
         // "chars" list is used instead.
         if (byLangValue instanceof Map) {
            charsByLang = (Map)byLangValue;
         } else {
            charsByLang = null;
         }

         List chars;
         found: {
            if (charsByLang != null) {
               chars = (List)charsByLang.get(language);
               if (chars == null) {
                  // Same fallback as for labels: the first value in map order is used when the
                  // language is missing, and an empty map throws NoSuchElementException. A
                  // non-List value here fails the cast with ClassCastException.
                  chars = (List)CollectionsKt.first(charsByLang.values());
               }

               if (chars != null) {
                  break found;
               }
            }

            Object plainValue = args.get("chars");
            List plainChars = null;
            if (plainValue instanceof List) {
               plainChars = (List)plainValue;
            }

            if (plainChars == null) {
               // A popup binding with no usable character list produces the shared empty list.
               return empty;
            }

            chars = plainChars;
         }

         if (shift == LockState.OFF) {
            // Returns the list stored in the binding's args itself, not a copy, so callers must
            // not modify it.
            return chars;
         } else {
            // Builds a new list under shift, sized to the input; elements must be Strings or the
            // loop's cast fails.
            ArrayList shifted = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(chars, 10));
            for (String s : (List<String>)chars) {
               // toUpperCase turns ß into the two letters "SS", so it is mapped explicitly to the
               // single capital ẞ. Example: ["a","ß","ch"] under shift gives ["A","ẞ","ch"];
               // multi-character entries stay unchanged.
               if (Intrinsics.areEqual(s, "ß")) {
                  s = "ẞ";
               } else if (s.length() == 1 && Character.isLowerCase(s.charAt(0))) {
                  s = s.toUpperCase(Locale.ROOT);
                  Intrinsics.checkNotNullExpressionValue(s, "toUpperCase(...)");
               }

               shifted.add(s);
            }

            return shifted;
         }
      }

      return empty;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof KeySpec)) {
         return false;
      } else {
         KeySpec that = (KeySpec)other;
         if (!Intrinsics.areEqual(this.id, that.id)) {
            return false;
         } else if (!Intrinsics.areEqual(this.label, that.label)) {
            return false;
         } else if (!Intrinsics.areEqual(this.labelByLang, that.labelByLang)) {
            return false;
         } else if (!Intrinsics.areEqual(this.labelByField, that.labelByField)) {
            return false;
         } else if (!Intrinsics.areEqual(this.labelKind, that.labelKind)) {
            return false;
         } else if (!Intrinsics.areEqual(this.icon, that.icon)) {
            return false;
         } else if (!Intrinsics.areEqual(this.iconKind, that.iconKind)) {
            return false;
         } else if (!Intrinsics.areEqual(this.t9Digit, that.t9Digit)) {
            return false;
         } else if (!Intrinsics.areEqual(this.t9Letters, that.t9Letters)) {
            return false;
         } else if (!this.style.equals(that.style)) {
            return false;
         } else if (Float.compare(this.width, that.width) != 0) {
            return false;
         } else if (!Intrinsics.areEqual(this.a11y, that.a11y)) {
            return false;
         } else if (!Intrinsics.areEqual(this.hint, that.hint)) {
            return false;
         } else if (!Intrinsics.areEqual(this.hintPos, that.hintPos)) {
            return false;
         } else if (!Intrinsics.areEqual(this.hint2, that.hint2)) {
            return false;
         } else if (!Intrinsics.areEqual(this.hintTop, that.hintTop)) {
            return false;
         } else if (!Intrinsics.areEqual(this.hintLabel, that.hintLabel)) {
            return false;
         } else if (!Intrinsics.areEqual(this.hintLabelKind, that.hintLabelKind)) {
            return false;
         } else if (!Intrinsics.areEqual(this.hintLabelPos, that.hintLabelPos)) {
            return false;
         } else if (!Intrinsics.areEqual(this.tap, that.tap)) {
            return false;
         } else if (!Intrinsics.areEqual(this.hold, that.hold)) {
            return false;
         } else if (!Intrinsics.areEqual(this.holdByLang, that.holdByLang)) {
            return false;
         } else if (!Intrinsics.areEqual(this.swipeUp, that.swipeUp)) {
            return false;
         } else if (this.rowSpan != that.rowSpan) {
            return false;
         } else if (!Intrinsics.areEqual(this.stack, that.stack)) {
            return false;
         } else if (!Intrinsics.areEqual(this.stackHold, that.stackHold)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.stackHint, that.stackHint);
         }
      }
   }

   @Override
   public final int hashCode() {
      // Folds fields in the same order as equals, multiplying by 31 between steps; null fields
      // contribute 0, so equal keys always hash alike.
      int result = this.id.hashCode() * 31;
      result = (result + (this.label == null ? 0 : this.label.hashCode())) * 31;
      result = (result + (this.labelByLang == null ? 0 : this.labelByLang.hashCode())) * 31;
      result = (result + (this.labelByField == null ? 0 : this.labelByField.hashCode())) * 31;
      result = (result + (this.labelKind == null ? 0 : this.labelKind.hashCode())) * 31;
      result = (result + (this.icon == null ? 0 : this.icon.hashCode())) * 31;
      result = (result + (this.iconKind == null ? 0 : this.iconKind.hashCode())) * 31;
      result = (result + (this.t9Digit == null ? 0 : this.t9Digit.hashCode())) * 31;
      // t9Letters, style and width are mixed through HashUtils, and the chain then continues with
      // the plain multiply-add steps.
      result = HashUtils.combineFloatHash(HashUtils.combineStringHash((result + (this.t9Letters == null ? 0 : this.t9Letters.hashCode())) * 31, 31, this.style), 31, this.width);
      result = (result + (this.a11y == null ? 0 : this.a11y.hashCode())) * 31;
      result = (result + (this.hint == null ? 0 : this.hint.hashCode())) * 31;
      result = (result + (this.hintPos == null ? 0 : this.hintPos.hashCode())) * 31;
      result = (result + (this.hint2 == null ? 0 : this.hint2.hashCode())) * 31;
      result = (result + (this.hintTop == null ? 0 : this.hintTop.hashCode())) * 31;
      result = (result + (this.hintLabel == null ? 0 : this.hintLabel.hashCode())) * 31;
      result = (result + (this.hintLabelKind == null ? 0 : this.hintLabelKind.hashCode())) * 31;
      result = (result + (this.hintLabelPos == null ? 0 : this.hintLabelPos.hashCode())) * 31;
      result = (result + (this.tap == null ? 0 : this.tap.hashCode())) * 31;
      result = (result + (this.hold == null ? 0 : this.hold.hashCode())) * 31;
      result = (result + (this.holdByLang == null ? 0 : this.holdByLang.hashCode())) * 31;
      result = (result + (this.swipeUp == null ? 0 : this.swipeUp.hashCode())) * 31;
      // rowSpan is mixed in through HashUtils with the running result and the multiplier 31.
      result = HashUtils.combineIntHash(this.rowSpan, result, 31);
      result = (result + (this.stack == null ? 0 : this.stack.hashCode())) * 31;
      result = (result + (this.stackHold == null ? 0 : this.stackHold.hashCode())) * 31;
      ArrayList stackHint = this.stackHint;
      // The last field is added without a trailing multiply, which closes the chain.
      return result + (stackHint != null ? stackHint.hashCode() : 0);
   }

   @Override
   public final String toString() {
      // Lists every field in declaration order for debugging output.
      return "KeySpec(id="
              + this.id
              + ", label="
              + this.label
              + ", labelByLang="
              + this.labelByLang
              + ", labelByField="
              + this.labelByField
              + ", labelKind="
              + this.labelKind
              + ", icon="
              + this.icon
              + ", iconKind="
              + this.iconKind
              + ", t9Digit="
              + this.t9Digit
              + ", t9Letters="
              + this.t9Letters
              + ", style="
              + this.style
              + ", width="
              + this.width
              + ", a11y="
              + this.a11y
              + ", hint="
              + this.hint
              + ", hintPos="
              + this.hintPos
              + ", hint2="
              + this.hint2
              + ", hintTop="
              + this.hintTop
              + ", hintLabel="
              + this.hintLabel
              + ", hintLabelKind="
              + this.hintLabelKind
              + ", hintLabelPos="
              + this.hintLabelPos
              + ", tap="
              + this.tap
              + ", hold="
              + this.hold
              + ", holdByLang="
              + this.holdByLang
              + ", swipeUp="
              + this.swipeUp
              + ", rowSpan="
              + this.rowSpan
              + ", stack="
              + this.stack
              + ", stackHold="
              + this.stackHold
              + ", stackHint="
              + this.stackHint
              + ")";
   }
}
