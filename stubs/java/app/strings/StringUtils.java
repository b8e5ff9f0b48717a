// Stand-in: kotlin.text.StringsKt under the name the first commit uses; passes the $default arguments itself; hands on to kotlin-stdlib.
package app.strings;

import kotlin.text.StringsKt;

public final class StringUtils {
    // indexOf$default: startIndex 0 when mask bit 2 is set, ignoreCase false
    public static int indexOf(CharSequence s, char c, int start, int mask) { return StringsKt.indexOf(s, c, (mask & 2) != 0 ? 0 : start, false); }
    public static boolean contains(CharSequence s, char c) { return StringsKt.contains(s, c, false); }
    public static boolean isBlank(CharSequence s) { return StringsKt.isBlank(s); }
}
