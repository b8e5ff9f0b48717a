/*
 * Comparator whose mode selects one of six orderings: over strings, File objects, Candidate scores
 * or WordScore scores. Every mode delegates to WordListKt.compareNullable, and the arguments are
 * swapped where the order must be descending.
 */
package app.bridge;

import app.dict.Candidate;
import app.dict.WordListKt;
import app.dict.WordScore;
import java.io.File;
import java.util.Comparator;
import kotlin.jvm.internal.Intrinsics;

public final class FileNameComparator implements Comparator {
    /**
     * Fixed at construction. Any value outside 0 to 4 falls to the default, the WordScore
     * ordering.
     */
    public final int mode;

    public FileNameComparator(int i) {
        this.mode = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        int compareNullable;
        switch (this.mode) {
            case 0:
                String it = (String) obj;
                String it2 = (String) obj2;
                // Each name is ranked by whether it is not THIRD_PARTY_NOTICES.md, so with false
                // ordered before true the notices file sorts ahead of every other name.
                compareNullable = WordListKt.compareNullable(Boolean.valueOf(!Intrinsics.areEqual(it, "THIRD_PARTY_NOTICES.md")), Boolean.valueOf(!Intrinsics.areEqual(it2, "THIRD_PARTY_NOTICES.md")));
                return compareNullable;
            case 1:
                String it3 = (String) obj;
                String it4 = (String) obj2;
                // The arguments are swapped, so strings sort in reverse order.
                return WordListKt.compareNullable(it4, it3);
            case 2:
                File it5 = (File) obj;
                File it6 = (File) obj2;
                // Files are ordered by their name alone; the parent path is not compared.
                return WordListKt.compareNullable(it5.getName(), it6.getName());
            case 3:
                Candidate it7 = (Candidate) obj;
                Candidate it8 = (Candidate) obj2;
                // Swapped so higher scores come first; for example, scores 5 and 9 order as 9, 5.
                return WordListKt.compareNullable(Integer.valueOf(it8.score), Integer.valueOf(it7.score));
            case 4:
                WordScore it9 = (WordScore) obj;
                WordScore it10 = (WordScore) obj2;
                // Case 4 and the default both order WordScore entries by descending score.
                return WordListKt.compareNullable(Integer.valueOf(it10.score), Integer.valueOf(it9.score));
            default:
                WordScore it11 = (WordScore) obj;
                WordScore it12 = (WordScore) obj2;
                return WordListKt.compareNullable(Integer.valueOf(it12.score), Integer.valueOf(it11.score));
        }
    }
}
