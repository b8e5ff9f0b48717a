// Stand-in: kotlin.sequences.SequencesKt under the minified name the first commit uses (Q = asSequence(Iterator), S = toList); hands on to kotlin-stdlib.
package H;

import java.util.Iterator;
import java.util.List;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class i_2 {
    public static Sequence Q(Iterator it) { return SequencesKt.asSequence(it); }
    public static List S(Sequence s) { return SequencesKt.toList(s); }
}
