/*
 * Comparator over IndexedValue items that each hold an int array; the item's index selects an
 * entry in entries, and that entry's frame locates a score row in the flat scores table. Because
 * the second argument's score is compared against the first's, higher scores sort earlier. Every
 * item's index must be a valid position in entries.
 */
package app.handwriting;

import java.util.ArrayList;
import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

/** 按 scores 表中的得分降序排列。 */
public final class CandidateOrder implements Comparator {
    public final float[] scores;
    public final ArrayList<PeakFrame> entries;
    public final int stride;

    public CandidateOrder(float[] scores, ArrayList<PeakFrame> entries, int stride) {
        this.scores = scores;
        this.entries = entries;
        this.stride = stride;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        int i = this.stride;
        kotlin.collections.IndexedValue second = (kotlin.collections.IndexedValue) obj2;
        kotlin.collections.IndexedValue first = (kotlin.collections.IndexedValue) obj;
        // A score sits at entries.get(a).frame * stride + b[1]; index 2, stride 5, b[1] 3 reads
        // scores[13]. The second argument is read first.
        Float valueOf = Float.valueOf(this.scores[(this.entries.get(second.getIndex()).frame * i) + ((int[]) second.getValue())[1]]);
        float[] fArr = this.scores;
        ArrayList<PeakFrame> arrayList = this.entries;
        // compareValues on boxed Floats uses Float.compareTo, so NaN counts as largest and sorts
        // first, and -0.0 counts as below 0.0.
        return ComparisonsKt.compareValues(valueOf, Float.valueOf(fArr[(arrayList.get(first.getIndex()).frame * i) + ((int[]) first.getValue())[1]]));
    }
}
