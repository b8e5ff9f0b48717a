// Stand-in: kotlin.sequences.FilteringSequence$iterator$1 (not constructible from Java) under the name the first commit uses; hands on to kotlin-stdlib.
package sequence;

import java.util.Iterator;
import kotlin.sequences.FilteringSequence;

public final class SequenceIterator implements Iterator {
    private final Iterator items;

    public SequenceIterator(FilteringSequence source) { items = source.iterator(); }

    public boolean hasNext() { return items.hasNext(); }

    public Object next() { return items.next(); }
}
