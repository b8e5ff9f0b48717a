// Stand-in: kotlin.text.StringsKt.startsWith (ignoreCase false) under the name the first commit uses; hands on to kotlin-stdlib.
package app.text;

import kotlin.text.StringsKt;

public final class TextChecks {
    public static boolean startsWith(String s, String prefix) { return StringsKt.startsWith(s, prefix, false); }
}
