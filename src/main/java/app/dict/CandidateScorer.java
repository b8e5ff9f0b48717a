/*
 * Function object with two modes chosen by kind. Both modes share target and threshold. Mode 0 is
 * a cheap length filter on WordScore entries. Mode 1 computes a weighted edit distance from target
 * and turns a close enough WordScore into a correction Candidate, returning null when the distance
 * exceeds threshold. Suggester applies mode 0 first, so the distance is computed only for words of
 * plausible length.
 */
package app.dict;

import kotlin.collections.EmptySet;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import kotlin.text.StringsKt;

public final class CandidateScorer implements C.l_2 {
    public final int kind;
    public final String target;
    public final double threshold;

    @Override
    public final Object invoke(Object it) {
        String s = this.target;
        double d = this.threshold;
        int i;
        if (kind == 0) {
            WordScore wordScore = (WordScore) it;
            Intrinsics.checkNotNullParameter(wordScore, "it");
            Map<Character, Set<Character>> map = EditCosts.neighbors;
            Intrinsics.checkNotNullParameter(s, "left");
            String right = wordScore.word;
            Intrinsics.checkNotNullParameter(right, "right");
            // Length bound derived from threshold: 1.15 gives 1.15 / 0.25 + 1 = 5.6, so a
            // difference of up to 5 letters passes; 1.9 gives 8.6.
            return Boolean.valueOf(Math.abs(s.length() - right.length()) <= d / 0.25d + 1.0d);
        }
        WordScore wordScore2 = (WordScore) it;
        Intrinsics.checkNotNullParameter(wordScore2, "e");
        Map<Character, Set<Character>> map2 = EditCosts.neighbors;
        String right2 = wordScore2.word;
        // Weighted edit distance between the target and the candidate word
        double d2;
        if (s.equals(right2)) {
            d2 = 0.0d;
        } else if (s.length() == 0) {
            int length = right2.length();
            d2 = 0.0d;
            for (int i2 = 0; i2 < length; i2++) {
                d2 += right2.charAt(i2) == '\'' ? 0.2d : 1.0d;
            }
        } else if (right2.length() == 0) {
            Iterator iterator = new IntProgression(0, s.length() - 1, 1).iterator();
            d2 = 0.0d;
            while (((IntProgressionIterator) iterator).hasNext()) {
                int intValue2 = ((IntProgressionIterator) iterator).nextInt();
                Map<Character, Set<Character>> map3 = EditCosts.neighbors;
                d2 += EditCosts.substitutionCost(s.charAt(intValue2), StringsKt.getOrNull(s, intValue2 - 1));
            }
        } else {
            // Rolling rows: dArr2 is the previous row, dArr3 the current one and dArr the row
            // before the previous, kept for transpositions; row 0 holds cumulative insertion
            // costs.
            double[] dArr = new double[right2.length() + 1];
            double[] dArr2 = new double[right2.length() + 1];
            int length2 = right2.length();
            for (int i3 = 0; i3 < length2; i3++) {
                dArr2[i3 + 1] = dArr2[i3] + (right2.charAt(i3) == '\'' ? 0.2d : 1.0d);
            }
            int length3 = s.length();
            i = 0;
            while (i < length3) {
                double[] dArr3 = new double[right2.length() + 1];
                // Column 0 accumulates deletion costs down the target.
                dArr3[0] = dArr2[0] + EditCosts.substitutionCost(s.charAt(i), StringsKt.getOrNull(s, i - 1));
                int length4 = right2.length();
                for (int i4 = 0; i4 < length4; i4++) {
                    double d3;
                    if (s.charAt(i) == right2.charAt(i4)) {
                        d3 = 0.0d;
                    } else {
                        // Neighbouring keys are cheaper to substitute
                        Map<Character, Set<Character>> map4 = EditCosts.neighbors;
                        Set set = (Set) map4.get(Character.valueOf(s.charAt(i)));
                        if (set == null) {
                            set = EmptySet.INSTANCE;
                        }
                        d3 = set.contains(Character.valueOf(right2.charAt(i4))) ? 0.58d : 1.0d;
                    }
                    int i5 = i4 + 1;
                    // Cheapest of three moves: insert the candidate character (left cell), delete
                    // the target character (cell above) or substitute (diagonal).
                    dArr3[i5] = Math.min(dArr3[i4] + (right2.charAt(i4) == '\'' ? 0.2d : 1.0d), Math.min(dArr2[i5] + EditCosts.substitutionCost(s.charAt(i), StringsKt.getOrNull(s, i - 1)), d3 + dArr2[i4]));
                    // Transposition of two adjacent characters
                    if (i > 0 && i4 > 0 && s.charAt(i) == right2.charAt(i4 - 1) && s.charAt(i - 1) == right2.charAt(i4)) {
                        // A swapped pair costs 0.48, less than the two substitutions it replaces.
                        dArr3[i5] = Math.min(dArr3[i5], dArr[i4 - 1] + 0.48d);
                    }
                }
                i++;
                // Rows shift after each target character, so at i = 1 dArr becomes row 0 and the
                // initial zero array is never read.
                dArr = dArr2;
                dArr2 = dArr3;
            }
            d2 = dArr2[right2.length()];
        }
        // Words beyond threshold yield null, which Suggester drops with filterNotNull.
        if (d2 > d) {
            return null;
        }
        // Score falls by 25000 per unit of distance and by a further 30000 for words under four
        // letters. Score 500, length 5 and distance 0.58 give 500 + 860000 - 14500 = 846000.
        // autoCommit needs distance 0.55 or less, so a lone transposition (0.48) qualifies and a
        // neighbour substitution (0.58) does not.
        return new Candidate(right2, wordScore2.score + 860000 - ((int) (25000 * d2)) - (right2.length() < 4 ? 30000 : 0), true, d2 <= 0.55d);
    }

    public CandidateScorer(String str, double d, int i) {
        this.kind = i;
        this.target = str;
        this.threshold = d;
    }
}
