/*
 * Holds the lookup tables that readWordIndex builds from a word list, and answers prefix queries.
 * getCandidates takes the bucket stored under the input's first two characters, or an empty list
 * if there is none. It lazily keeps the entries that a ClipFilter for the input accepts and stops
 * after limit results.
 */
package app.dict;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import app.ime.ClipFilter;
import kotlin.collections.EmptyList;
import kotlin.sequences.FilteringSequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class WordIndex {
    public final LinkedHashMap scores;
    public final HashMap prefixIndex;
    public final HashMap lengthIndex;
    public final HashMap linksByWord;
    /**
     * Score of the 10,000th sorted entry, or Integer.MIN_VALUE when there are fewer words.
     */
    public final int topScore;
    public final Set excludedWords;

    public WordIndex(LinkedHashMap scores, HashMap prefixIndex, HashMap lengthIndex, HashMap linksByWord, int topScore, Set excludedWords) {
        this.scores = scores;
        this.prefixIndex = prefixIndex;
        this.lengthIndex = lengthIndex;
        this.linksByWord = linksByWord;
        this.topScore = topScore;
        this.excludedWords = excludedWords;
    }

    public final List getCandidates(String input, int limit) {
        List bucket = (List) this.prefixIndex.get(StringsKt.take(input, 2));
        List candidates = bucket == null ? EmptyList.INSTANCE : bucket;
        return SequencesKt.toList(SequencesKt.take(new FilteringSequence(CollectionsKt.asSequence(candidates), true, new ClipFilter(input, 3)), limit));
    }
}
