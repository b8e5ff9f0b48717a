/*
 * Predicate over clip entries that yields a boxed Boolean: true only when an entry's timestamp is
 * strictly below the threshold, so an equal timestamp gives false.
 */
package app.ime;

import kotlin.jvm.internal.Intrinsics;

public final class OlderThanPredicate implements C.l_2 {
    public final long threshold;

    public OlderThanPredicate(long threshold) {
        this.threshold = threshold;
    }

    @Override
    public final Object b(Object obj) {
        ClipEntry clipEntry = (ClipEntry) obj;
        Intrinsics.checkNotNullParameter(clipEntry, "it");
        return Boolean.valueOf(clipEntry.timestamp < this.threshold);
    }
}
