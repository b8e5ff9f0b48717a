// Stand-in: kotlin.text.StringsKt.replace(s, target, "") under the name the first commit uses; hands on to kotlin-stdlib.
package app.text;

import kotlin.text.StringsKt;

public final class TextEdits {
    public static String remove(String s, String target) { return StringsKt.replace(s, target, "", false); }
}
