// Stand-in: the kotlin-stdlib part of the R8-merged holder A.a_2 (coerceIn, closeFinally, Reader.readText, UTF-8 readLines/writeText; B reads the lines of a log that may not exist yet, none when absent); hands on to kotlin-stdlib. Its project helpers (O, P, k, r, z, t) are not here.
package A;

import java.io.Closeable;
import java.io.File;
import java.io.Reader;
import java.util.List;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;

public final class a_2 {
    public static int g(int v, int min, int max) { return RangesKt.coerceIn(v, min, max); }
    public static float f(float v, float min, float max) { return RangesKt.coerceIn(v, min, max); }
    public static void e(Closeable c, Throwable cause) { CloseableKt.closeFinally(c, cause); }
    public static String D(Reader r) { return TextStreamsKt.readText(r); }
    public static List<String> B(File f) { return f.exists() ? FilesKt.readLines(f, Charsets.UTF_8) : new java.util.ArrayList<>(); }
    public static void F(File f, String text) { FilesKt.writeText(f, text, Charsets.UTF_8); }
}
