// Stand-in: kotlin.text.Charsets (DEFAULT = UTF_8) under the name the first commit uses; hands on to kotlin-stdlib.
package app.text;

import java.nio.charset.Charset;

public final class TextCharsets {
    public static final Charset DEFAULT = kotlin.text.Charsets.UTF_8;
}
