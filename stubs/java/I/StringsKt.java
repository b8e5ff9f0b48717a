// Stand-in: kotlin.text.StringsKt under the name the first commit uses, with the split(cs, chars, mask) $default arity; hands on to kotlin-stdlib.
package I;

import java.util.List;
import kotlin.sequences.Sequence;

public final class StringsKt {
    // split$default: ignoreCase false, limit 0
    public static List<String> split(CharSequence s, char[] delims, int mask) { return kotlin.text.StringsKt.split(s, delims, false, 0); }
    public static boolean isBlank(CharSequence s) { return kotlin.text.StringsKt.isBlank(s); }
    public static Sequence<String> lineSequence(CharSequence s) { return kotlin.text.StringsKt.lineSequence(s); }
    public static CharSequence trim(CharSequence s) { return kotlin.text.StringsKt.trim(s); }
}
