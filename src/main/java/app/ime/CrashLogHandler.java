/*
 * Uncaught-exception handler that writes each crash to a text file in logDir, prunes that
 * directory, then passes the exception on to the handler it wraps. The file write and the pruning
 * sit inside a catch-all block, so any failure there is swallowed and the delegate still runs.
 */
package app.ime;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Instant;
import java.util.Iterator;
import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;


public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler delegate;
    public final File logDir;

    public CrashLogHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler, File file) {
        this.delegate = uncaughtExceptionHandler;
        this.logDir = file;
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public final void uncaughtException(Thread thread, Throwable th) {
        File file = this.logDir;
        try {
            // The directory is created if needed before the first file is written into it.
            file.mkdirs();
            // The file is named by the current time in milliseconds; appendText adds to that file
            // if it already exists.
            File file2 = new File(file, System.currentTimeMillis() + ".txt");
            Instant instantNow = Instant.now();
            String name = thread.getName();
            Intrinsics.checkNotNull(th);
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            th.printStackTrace(printWriter);
            printWriter.flush();
            String string = stringWriter.toString();
            Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
            // Content is one header line with the current instant and the thread name, followed by
            // the full stack trace, written as UTF-8.
            FilesKt.appendText(file2, instantNow + " 线程 " + name + "\n" + string, Charsets.UTF_8);
            File[] fileArrListFiles = file.listFiles();
            if (fileArrListFiles != null) {
                // Only the first five logs in OrderComparator order are kept.
                Iterator it = CollectionsKt.drop(ArraysKt.sortedWith(fileArrListFiles, new OrderComparator(0)), 5).iterator();
                while (it.hasNext()) {
                    ((File) it.next()).delete();
                }
            }
        } catch (Throwable unused) {
        }
        // This runs outside the try block, so the previous handler is called whether or not
        // logging succeeded; with no delegate, handling ends here.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.delegate;
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, th);
        }
    }
}
