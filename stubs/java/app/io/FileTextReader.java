// Stand-in: kotlin.io.FilesKt under the name the first commit uses, with the UTF-8 default arities kotlin has no Java overload for; hands on to kotlin-stdlib.
package app.io;

import java.io.File;
import java.util.List;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class FileTextReader {
    public static String readText(File f) { return FilesKt.readText(f, Charsets.UTF_8); }
    public static List<String> readLines(File f) { return FilesKt.readLines(f, Charsets.UTF_8); }
    public static void writeText(File f, String text) { FilesKt.writeText(f, text, Charsets.UTF_8); }
    public static void appendText(File f, String text) { FilesKt.appendText(f, text, Charsets.UTF_8); }
    public static boolean deleteRecursively(File f) { return FilesKt.deleteRecursively(f); }
}
