// Stand-in: kotlin.text.StringsKt.replace(s, old, new) for chars under the name the first commit uses; hands on to kotlin-stdlib.
package strings;

import kotlin.text.StringsKt;

public final class PinyinUtils {
    public static String replaceChars(String s, char oldChar, char newChar) { return StringsKt.replace(s, oldChar, newChar, false); }
}
