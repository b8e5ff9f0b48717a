// Stand-in: kotlin.text.StringsKt under the name and member names the first commit uses; passes the $default arguments itself; hands on to kotlin-stdlib.
package app.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.Sequence;
import kotlin.text.StringsKt;

public final class StringUtils {
    // split$default: ignoreCase false, limit 0
    public static List<String> split(CharSequence s, char[] delims, int mask) { return StringsKt.split(s, delims, false, 0); }
    public static List<String> split(CharSequence s, String delim, int limit) { return StringsKt.split(s, new String[]{delim}, false, limit); }

    // rangesDelimitedBy(delims, ignoreCase = false, limit): the ranges between matches, as kotlin's DelimitedRangesSequence
    public static Sequence<IntRange> splitToSequence(CharSequence s, String[] delims, int limit) {
        List<IntRange> out = new ArrayList<>();
        int start = 0, from = 0;
        Pair<Integer, String> hit;
        while ((limit <= 0 || out.size() < limit - 1) && from <= s.length()
                && (hit = StringsKt.findAnyOf(s, Arrays.asList(delims), from, false)) != null) {
            out.add(RangesKt.until(start, hit.getFirst()));
            start = hit.getFirst() + hit.getSecond().length();
            from = hit.getSecond().isEmpty() ? start + 1 : start;
        }
        out.add(RangesKt.until(start, s.length()));
        return CollectionsKt.asSequence(out);
    }

    public static String substring(String s, IntRange range) { return StringsKt.substring(s, range); }
    public static boolean isBlank(CharSequence s) { return StringsKt.isBlank(s); }
    public static CharSequence trim(CharSequence s) { return StringsKt.trim(s); }
    public static Character charAtOrNull(CharSequence s, int i) { return StringsKt.getOrNull(s, i); }
    public static String take(String s, int n) { return StringsKt.take(s, n); }
    public static String takeChars(String s, int n) { return StringsKt.take(s, n); }
    public static String takeLast(String s, int n) { return StringsKt.takeLast(s, n); }
    public static String dropLastChar(String s) { return StringsKt.dropLast(s, 1); }
    // substringBefore/After with missingDelimiterValue = s
    public static String substringBefore(String s, char c) { return StringsKt.substringBefore(s, c, s); }
    public static String substringAfter(String s, char c) { return StringsKt.substringAfter(s, c, s); }
    public static boolean containsChar(CharSequence s, char c) { return StringsKt.contains(s, c, false); }
    public static char first(CharSequence s) { return StringsKt.first(s); }
    public static char firstChar(CharSequence s) { return StringsKt.first(s); }
    public static Character firstOrNull(CharSequence s) { return StringsKt.firstOrNull(s); }
    public static Character firstCharOrNull(CharSequence s) { return StringsKt.firstOrNull(s); }
    public static char last(CharSequence s) { return StringsKt.last(s); }
    public static char lastChar(CharSequence s) { return StringsKt.last(s); }
    public static int lastIndex(CharSequence s) { return StringsKt.getLastIndex(s); }
}
