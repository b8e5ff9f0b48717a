/*
 * Checks the scores CandidateScorer gives one dictionary word of frequency 100 against a typed
 * string, down to the exact number. Its result is a Candidate, null or Boolean.FALSE.
 */
package app.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Autocorrect's rule: weighted edit distance with cheap swaps and neighbouring keys. */
@RunWith(RobolectricTestRunner.class)
public class CandidateScorerTest {
    /**
     * Builds a scorer with 1.15 and 1 as its second and third arguments. The cast covers a
     * Candidate or null, but a Boolean result would throw ClassCastException, so the last case
     * calls invoke directly.
     */
    private static Candidate score(String typed, String word) {
        return (Candidate) new CandidateScorer(typed, 1.15d, 1).invoke(new WordScore(word, 100));
    }

    @Test
    public void swapIsAutoCommittedNeighbourKeyOnlyOfferedFarWordRejected() {
        Candidate swap = score("teh", "the");
        assertEquals("the", swap.word);
        assertTrue(swap.correction);
        assertTrue(swap.autoCommit);
        // The expected total works out to 818100.
        assertEquals(100 + 860000 - 12000 - 30000, swap.score);

        Candidate neighbour = score("thw", "the");
        assertFalse(neighbour.autoCommit);
        // 25000 * 0.58 is 14500 after the int cast, so the expected score is 815600. That is below
        // the swap's 818100, and this candidate is offered without being auto-committed.
        assertEquals(100 + 860000 - (int) (25000 * 0.58d) - 30000, neighbour.score);

        assertNull(score("xyz", "the"));
        // With 0 as the third argument and a word eight letters long against one typed letter,
        // invoke returns Boolean.FALSE, not null.
        assertEquals(Boolean.FALSE, new CandidateScorer("a", 1.15d, 0).invoke(new WordScore("abcdefgh", 1)));
    }
}
