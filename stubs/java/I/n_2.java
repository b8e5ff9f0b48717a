// Stand-in: kotlin.text.StringsKt number conversions under the minified names the first commit uses; hands on to kotlin-stdlib.
package I;

import kotlin.text.StringsKt;

public final class n_2 {
    public static Long R(String s) { return StringsKt.toLongOrNull(s); }
    public static Integer Q(String s) { return StringsKt.toIntOrNull(s); }
}
