// Stand-in: kotlin.io.FilesKt (read/write part) under the minified name the first commit uses, with kotlin's UTF-8 default where it is left out; hands on to kotlin-stdlib.
package A;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.Charset;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;

public final class k_2 {
    public static void V(File f, String text) { FilesKt.appendText(f, text, Charsets.UTF_8); }
    public static void R(File f, Charset cs, Function1 action) { FilesKt.forEachLine(f, cs, action); }
    public static String U(File f) { return FilesKt.readText(f, Charsets.UTF_8); }
    public static void W(OutputStream out, String text, Charset cs) { FilesKt.writeTextImpl(out, text, cs); }
}
