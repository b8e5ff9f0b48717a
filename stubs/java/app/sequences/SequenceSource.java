// Stand-in: the `it == null` predicate of kotlin's Sequence.filterNotNull under the name the first commit uses.
package app.sequences;

import kotlin.jvm.functions.Function1;

public final class SequenceSource implements Function1 {
    public static final SequenceSource INSTANCE = new SequenceSource();

    public Object invoke(Object item) { return item == null; }
}
