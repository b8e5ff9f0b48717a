/*
 * Runs one deferred job chosen by a kind code over a single payload. Depending on the code, the
 * job reads and trims an event log, locates a handwriting pack, deletes files, invokes a stored
 * callable, or puts an empty float array on a recording queue. The payload's expected type depends
 * on the kind and is cast on use, so a mismatched payload fails with ClassCastException only when
 * invoke runs. Checked exceptions leave invoke unchanged through rethrow.
 */
package app.ime;

import app.bridge.MultiActionCallable;
import app.bridge.ValueMapper;
import app.crypto.PackManager;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import voice.RecordingSession;
import cn.mivirix.ime.MiviRixImeService;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import kotlin.Result.Failure;
import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import kotlin.text.Charsets;
import kotlin.io.FilesKt;

public final class DeferredTask implements C.a_2 {
    public final int kind;
    public final Object payload;

    /**
     * The services argument is not stored; this constructor always builds a kind 3 task that
     * deletes the given files.
     */
    public DeferredTask(ArrayList<File> payload, AppServices services) {
        this.payload = payload;
        this.kind = 3;
    }

    public DeferredTask(int kind, Object Payload) {
        this.kind = kind;
        payload = Payload;
    }

    @Override
    public Object invoke() {
        try {
            switch (kind) {
                case 0: {
                    File f = (File) ((EventLogger) payload).dir;
                    Object result;
                    try {
                        // A read failure, such as a missing file, is captured as a Failure rather
                        // than thrown, so the branch below falls back to an empty list.
                        result = FilesKt.readText(f, Charsets.UTF_8);
                    } catch (Throwable e) {
                        result = new Failure(e);
                    }
                    String textOrNull = (String) (result instanceof Failure ? null : result);
                    List items;
                    if (textOrNull == null) {
                        items = EmptyList.INSTANCE;
                    } else {
                        // Maps each line, drops null results and keeps the last 100.
                        kotlin.sequences.Sequence lines = StringsKt.lineSequence(textOrNull);
                        ValueMapper lambda = new ValueMapper(23);
                        // Example: 250 lines of which 10 map to null leave 240 items, and takeLast
                        // keeps items 141 to 240.
                        List result2 = CollectionsKt.takeLast(SequencesKt.toList(
                                SequencesKt.filterNotNull(SequencesKt.map(lines, lambda))
                        ), 100);
                        items = result2;
                    }
                    // Copying gives callers a mutable list even when the result is the immutable
                    // EmptyList.
                    return new ArrayList(items);
                }

                case 1:
                    return ((PackManager) payload).getPackDir("handwriting-zh");

                case 2: {
                    File file = (File) payload;
                    try {
                        // Errors are swallowed, so a partially deleted tree still yields Unit.
                        FilesKt.deleteRecursively(file);
                    } catch (Throwable e) {
                    }
                    return Unit.INSTANCE;
                }

                case 3:
                    for (File f : (ArrayList<File>) payload) {
                        // Each file has its own try, so one failed deletion does not stop the
                        // rest.
                        try {
                            FilesKt.deleteRecursively(f);
                        } catch (Throwable e) {
                        }
                    }
                    return Unit.INSTANCE;

                case 4:
                    Set routes = MiviRixImeService.routePaths;
                    ((MultiActionCallable) payload).invoke();
                    return Unit.INSTANCE;

                default:
                    ((RecordingSession) payload).queue.put(new float[0]);
                    return Unit.INSTANCE;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
