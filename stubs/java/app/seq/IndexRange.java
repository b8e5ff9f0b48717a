// Stand-in: R8-merged kotlin adapter under the name the first commit uses (kind 0: Sequence.asIterable); hands on to kotlin-stdlib.
package app.seq;

import java.util.Iterator;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class IndexRange implements Iterable {
    private final Iterable items;

    public IndexRange(int kind, Sequence source) { items = SequencesKt.asIterable(source); }

    public Iterator iterator() { return items.iterator(); }
}
