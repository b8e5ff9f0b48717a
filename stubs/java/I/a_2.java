// Stand-in: kotlin.text.Charsets (a = UTF_8) under the minified name the first commit uses; hands on to kotlin-stdlib.
package I;

import java.nio.charset.Charset;

public final class a_2 {
    public static final Charset a = kotlin.text.Charsets.UTF_8;
}
