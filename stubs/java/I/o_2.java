// Stand-in: kotlin.text.StringsKt (StringsJVM part) under the minified names the first commit uses; passes the $default arguments itself; hands on to kotlin-stdlib.
package I;

import kotlin.text.StringsKt;

public final class o_2 {
    public static boolean V(String s, String prefix) { return StringsKt.startsWith(s, prefix, false); }
    public static boolean S(String s, int offset, String other, int otherOffset, int length, boolean ignoreCase) { return StringsKt.regionMatches(s, offset, other, otherOffset, length, ignoreCase); }
    // replace(s, old, "") with ignoreCase false
    public static String U(String s, String old) { return StringsKt.replace(s, old, "", false); }
}
