// Stand-in: kotlin.text.StringsKt under the minified name and member names the first commit uses; passes the $default arguments itself; hands on to kotlin-stdlib.
package I;

import java.util.List;
import kotlin.sequences.Sequence;
import kotlin.text.StringsKt;

public final class g_2 {
    public static boolean g0(CharSequence s) { return StringsKt.isBlank(s); }
    public static Character c0(CharSequence s, int i) { return StringsKt.getOrNull(s, i); }
    public static char o0(CharSequence s) { return StringsKt.single(s); }
    public static Character p0(CharSequence s) { return StringsKt.singleOrNull(s); }
    public static char h0(CharSequence s) { return StringsKt.last(s); }
    // split$default: ignoreCase false, limit 0
    public static List<String> r0(CharSequence s, char[] delims, int mask) { return StringsKt.split(s, delims, false, 0); }
    public static String w0(String s, int n) { return StringsKt.take(s, n); }
    public static String Y(String s) { return StringsKt.dropLast(s, 1); }
    public static CharSequence z0(CharSequence s) { return StringsKt.trim(s); }
    public static boolean X(CharSequence s, char c) { return StringsKt.contains(s, c, false); }
    public static int i0(CharSequence s, char c) { return StringsKt.indexOf(s, c, 0, false); }
    public static Sequence<String> j0(CharSequence s) { return StringsKt.lineSequence(s); }
    // substringAfter/Before/AfterLast with missingDelimiterValue = s
    public static String t0(String s, char c) { return StringsKt.substringAfter(s, c, s); }
    public static String u0(String s, char c) { return StringsKt.substringAfterLast(s, c, s); }
    public static String v0(String s, char c) { return StringsKt.substringBefore(s, c, s); }
}
