// Stand-in: kotlin.text.StringsKt under the name and member names the first commit uses; hands on to kotlin-stdlib.
package app.util;

import kotlin.sequences.Sequence;
import kotlin.text.StringsKt;

public final class StringUtils {
    public static Sequence<String> lineSequence(CharSequence s) { return StringsKt.lineSequence(s); }
    public static CharSequence trim(CharSequence s) { return StringsKt.trim(s); }
    public static char singleChar(CharSequence s) { return StringsKt.single(s); }
    public static String truncate(String s, int n) { return StringsKt.take(s, n); }
}
