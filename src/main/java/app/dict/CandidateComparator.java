/*
 * Comparator whose rule is chosen by kind. Kind 0 ranks Candidates by score plus a per-word bonus
 * from a mapper. Kind 1 wraps another comparator and breaks its ties by word length. Any other
 * kind orders CandidateRows so that rows passing the syllable check against the input method's
 * learned line come first.
 */
package app.dict;

import app.bridge.ValueMapper2;
import app.ime.input.CandidateRow;
import app.ime.input.ReadingUtils;
import app.ime.input.ZhInputMethod;

import java.util.Comparator;
import java.util.Set;

public final class CandidateComparator implements Comparator {
    public final int kind;
    public final Object context;

    @Override
    public final int compare(Object p0, Object other) {
        if (kind != 0) {
            if (kind != 1) {
                CandidateRow candidateRow = (CandidateRow) p0;
                Set set = ReadingUtils.syllables;
                ZhInputMethod zhInputMethod = (ZhInputMethod) this.context;
                // compareValues puts false before true, so negating the check sorts passing rows
                // first; two rows that both pass or both fail compare equal.
                return kotlin.comparisons.ComparisonsKt.compareValues(!ReadingUtils.hasEnoughSyllables(candidateRow.reading, zhInputMethod.learnedLine), !ReadingUtils.hasEnoughSyllables(((CandidateRow) other).reading, zhInputMethod.learnedLine));
            }
            // Ties are broken by the shorter word
            int compare = ((CandidateComparator) this.context).compare(p0, other);
            if (compare == 0) {
                // Shorter word sorts first, e.g. "it" before "its" when the wrapped comparator
                // returns 0.
                return kotlin.comparisons.ComparisonsKt.compareValues(Integer.valueOf(((Candidate) p0).word.length()), Integer.valueOf(((Candidate) other).word.length()));
            }
            return compare;
        }
        // Highest combined score first
        int i2 = ((Candidate) other).score;
        ValueMapper2 valueMapper2 = (ValueMapper2) this.context;
        Integer num = ((Number) valueMapper2.invoke(((Candidate) other).word)).intValue() + i2;
        int i3 = ((Candidate) p0).score;
        int intValue = ((Number) valueMapper2.invoke(((Candidate) p0).word)).intValue();
        return kotlin.comparisons.ComparisonsKt.compareValues(num, intValue + i3);
    }

    public CandidateComparator(int i, Object obj) {
        this.kind = i;
        this.context = obj;
    }
}
