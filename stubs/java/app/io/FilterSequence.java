// Stand-in: R8-merged two-argument kotlin.sequences classes under the name the first commit uses (kind 2 generateSequence, 3 sortedWith, 5 map); hands on to kotlin-stdlib.
package app.io;

import java.util.Comparator;
import java.util.Iterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class FilterSequence implements Sequence {
    private final Sequence items;

    public FilterSequence(Object a, Object b, int kind) {
        items = kind == 2 ? SequencesKt.generateSequence(((Function0) a).invoke(), (Function1) b)
                : kind == 3 ? SequencesKt.sortedWith((Sequence) a, (Comparator) b)
                : SequencesKt.map((Sequence) a, (Function1) b);
    }

    public Iterator iterator() { return items.iterator(); }
}
