// Stand-in: R8-merged one-argument kotlin sequence classes under the name the first commit uses (kind 0 BufferedReader.lineSequence, 2 Iterable.asSequence); hands on to kotlin-stdlib.
package app.io;

import java.io.BufferedReader;
import java.util.Iterator;
import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;
import kotlin.sequences.Sequence;

public final class TakeFilter implements Sequence {
    private final Sequence items;

    public TakeFilter(int kind, Object source) {
        items = kind == 0 ? TextStreamsKt.lineSequence((BufferedReader) source) : CollectionsKt.asSequence((Iterable) source);
    }

    public Iterator iterator() { return items.iterator(); }
}
