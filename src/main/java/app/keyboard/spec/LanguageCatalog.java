/*
 * Builds a language catalog from a JSON object and answers lookups against it. The constructor
 * parses each language entry (tag, two names, a "tts" string list, an optional speech fallback tag
 * and character ranges for detection) and indexes the entries by tag. It then resolves the
 * detection order and checks that the native, alternate native, detection fallback and every
 * speech fallback tag exist, failing with IllegalArgumentException otherwise. detectLanguage,
 * findByTag and resolveTarget read only these final fields afterwards.
 */
package app.keyboard.spec;



import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class LanguageCatalog {
   public final ArrayList languages;
   public final LinkedHashMap byTag;
   public final String nativeTag;
   public final String nativeAltTag;
   public final ArrayList detectOrder;
   public final String detectFallback;
   public final ArrayList targetLanguages;

   public LanguageCatalog(JSONObject json) {
      try {
         JSONArray languageArray = json.getJSONArray("languages");
         int languageCount = languageArray.length();
         ArrayList entries = new ArrayList<>(languageCount);

         for (int i = 0; i < languageCount; i++) {
            JSONObject entry = languageArray.getJSONObject(i);
            String tag = entry.getString("tag");
            Intrinsics.checkNotNullExpressionValue(tag, "getString(...)");
            String name = entry.getString("name");
            Intrinsics.checkNotNullExpressionValue(name, "getString(...)");
            String nameZh = entry.getString("nameZh");
            Intrinsics.checkNotNullExpressionValue(nameZh, "getString(...)");
            // getBoolean throws JSONException unless rtl is present and boolean, so every entry
            // must carry it; "cloud" below is checked the same way.
            entry.getBoolean("rtl");
            JSONArray ttsArray = entry.getJSONArray("tts");
            int ttsCount = ttsArray.length();
            ArrayList tts = new ArrayList<>(ttsCount);

            for (int j = 0; j < ttsCount; j++) {
               tts.add(ttsArray.getString(j));
            }

            // optString gives an empty string for a missing key, which is stored as null, meaning
            // no fallback.
            String ttsFallback = entry.optString("ttsFallback");
            if (ttsFallback.length() == 0) {
               ttsFallback = null;
            }

            entry.getBoolean("cloud");
            JSONArray detectArray = entry.getJSONArray("detect");
            int detectCount = detectArray.length();
            ArrayList detect = new ArrayList<>(detectCount);

            for (int j = 0; j < detectCount; j++) {
               JSONArray range = detectArray.getJSONArray(j);
               // Each detect element is a two-number array read as an inclusive range; for
               // example, [97, 122] covers 'a' through 'z'.
               detect.add(new kotlin.ranges.IntRange(range.getInt(0), range.getInt(1)));
            }

            entries.add(new LanguageEntry(tag, name, nameZh, tts, ttsFallback, detect));
         }

         this.languages = entries;
         int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(this.languages, 10));
         // Sized from the entry count with a floor of 16; a duplicate tag overwrites the earlier
         // entry here, while languages keeps both.
         LinkedHashMap tagMap = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);

         for (Object language : this.languages) {
            tagMap.put(((LanguageEntry)language).tag, language);
         }

         this.byTag = tagMap;
         String nativeTag = json.getString("native");
         Intrinsics.checkNotNullExpressionValue(nativeTag, "getString(...)");
         this.nativeTag = nativeTag;
         this.nativeAltTag = json.getString("nativeAlt");
         JSONArray orderArray = json.getJSONArray("detectOrder");
         int orderCount = orderArray.length();
         ArrayList order = new ArrayList<>(orderCount);

         for (int i = 0; i < orderCount; i++) {
            // MapsKt.getValue throws NoSuchElementException for a tag not in the list, so
            // detectOrder may name only listed languages.
            order.add((LanguageEntry)MapsKt.getValue(this.byTag, orderArray.getString(i)));
         }

         this.detectOrder = order;
         this.detectFallback = json.getString("detectFallback");
         if (!this.byTag.containsKey(this.nativeTag)
                 || !this.byTag.containsKey(this.nativeAltTag)
                 || !this.byTag.containsKey(this.detectFallback)) {
            throw new IllegalArgumentException("languages.json 的 native/nativeAlt/detectFallback 不在清单里");
         }

         for (LanguageEntry language : (ArrayList<LanguageEntry>)this.languages) {
            String fallback = language.ttsFallback;
            if (fallback != null && !this.byTag.containsKey(fallback)) {
               throw new IllegalArgumentException(language.tag + " 的 ttsFallback " + fallback + " 不在清单里");
            }
         }

         ArrayList targets = new ArrayList<>();

         // The target list holds every language except the native one, in list order.
         for (Object language : this.languages) {
            if (!((LanguageEntry)language).tag.equals(this.nativeTag)) {
               targets.add(language);
            }
         }

         this.targetLanguages = targets;
      } catch (Throwable thrown) {
         // Passes any failure, including a JSONException from a missing key, on to the caller
         // unchanged.
         throw rethrow(thrown);
      }
   }

   public final String detectLanguage(String text) {
      Intrinsics.checkNotNullParameter(text, "text");
      LanguageEntry match = null;

      // The order of detectOrder sets priority: the first entry that has any character of the text
      // in any of its ranges wins, wherever that character sits in the text. Characters are UTF-16
      // units, so characters beyond the basic plane are tested as surrogates. Empty text, or no
      // hit, returns detectFallback.
      search:
      for (Object candidate : this.detectOrder) {
         LanguageEntry entry = (LanguageEntry)candidate;

         for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            ArrayList ranges = entry.detect;
            if (!ranges.isEmpty()) {
               for (Object range : ranges) {
                  kotlin.ranges.IntProgression bounds = (kotlin.ranges.IntRange)range;
                  if (bounds.getFirst() <= ch && ch <= bounds.getLast()) {
                     match = entry;
                     break search;
                  }
               }
            }
         }
      }

      if (match != null) {
         return match.tag;
      }

      String fallback = this.detectFallback;
      Intrinsics.checkNotNullExpressionValue(fallback, "detectFallback");
      return fallback;
   }

   public final LanguageEntry findByTag(String tag) {
      Intrinsics.checkNotNullParameter(tag, "tag");
      LinkedHashMap tagMap = this.byTag;
      // Keeps the part before the first hyphen and lowercases it, so "ZH-Hant" looks up "zh". Tags
      // in byTag are stored as written in the JSON, so only lowercase keys can match; returns null
      // when the tag is absent.
      String key = StringsKt.substringBefore(tag, '-', tag).toLowerCase(Locale.ROOT);
      Intrinsics.checkNotNullExpressionValue(key, "toLowerCase(...)");
      return (LanguageEntry)tagMap.get(key);
   }

   public final String resolveTarget(String from, String target) {
      Intrinsics.checkNotNullParameter(from, "from");
      Intrinsics.checkNotNullParameter(target, "target");
      // A differing target is returned as is. When both are equal, the result is native, unless
      // from is already native, in which case it is nativeAlt. With native "zh" and nativeAlt
      // "en", ("zh","zh") gives "en" and ("fr","fr") gives "zh".
      if (!from.equals(target)) {
         return target;
      } else {
         String resolved = this.nativeTag;
         if (from.equals(resolved)) {
            resolved = this.nativeAltTag;
            Intrinsics.checkNotNullExpressionValue(resolved, "nativeAlt");
         }

         return resolved;
      }
   }

   // Rethrows a checked exception (such as JSONException) unchanged without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
