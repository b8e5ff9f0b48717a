/*
 * Builds a word-to-Candidate map of suggestions for one typed string from a WordIndex. The
 * constructor feeds add from several sources, each with a fixed score base. The exact word gets
 * its score plus 1000000. Entries from getCandidates(str, 32) get 920000 minus a length penalty. A
 * built-in typo correction gets 965000. Unknown words of four or more letters also get fuzzy
 * matches, and the typed string itself gets 700000. add keeps only the highest-scoring Candidate
 * per word.
 */
package app.dict;

import app.bridge.FileNameComparator;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.sequences.FilteringSequence;
import kotlin.sequences.SequencesKt;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.sequences.Sequence;

public final class Suggester {
    /**
     * Fixed misspelling-to-word map; a hit is flagged both correction and autoCommit.
     */
    public static final Object corrections;
    public final LinkedHashMap candidates = new LinkedHashMap();

    static {
        Pair[] pairs = new Pair[18];
        pairs[0] = new Pair("teh", "the");
        pairs[1] = new Pair("recieve", "receive");
        pairs[2] = new Pair("adress", "address");
        pairs[3] = new Pair("im", "i'm");
        pairs[4] = new Pair("dont", "don't");
        pairs[5] = new Pair("cant", "can't");
        pairs[6] = new Pair("wont", "won't");
        pairs[7] = new Pair("didnt", "didn't");
        pairs[8] = new Pair("isnt", "isn't");
        pairs[9] = new Pair("definately", "definitely");
        pairs[10] = new Pair("seperate", "separate");
        pairs[11] = new Pair("becuase", "because");
        pairs[12] = new Pair("wierd", "weird");
        pairs[13] = new Pair("tomorow", "tomorrow");
        pairs[14] = new Pair("helllo", "hello");
        pairs[15] = new Pair("thnaks", "thanks");
        pairs[16] = new Pair("pleae", "please");
        pairs[17] = new Pair("busines", "business");
        corrections = MapsKt.mapOf(pairs);
    }

    public Suggester(WordIndex lexicon, String str) {
        Intrinsics.checkNotNullParameter(lexicon, "lexicon");

        Map scores = lexicon.scores;
        Number num = (Integer) scores.get(str);
        if (num != null) {
            // Exact match gets its lexicon score plus 1000000, the largest base used here.
            add(new Candidate(str, num.intValue() + 1000000, false, false));
        }

        List<WordScore> candidates = lexicon.getCandidates(str, 32);
        for (WordScore next : candidates) {
            // Longer words lose 900 per extra letter: for "hel", "hello" with score 4000 gives
            // 4000 + 920000 - 1800 = 922200.
            add(new Candidate(next.word, (next.score + 920000) - ((next.word.length() - str.length()) * 900), false, false));
        }

        String str2 = (String) ((Map) corrections).get(str);
        if (str2 != null) {
            Integer num3 = (Integer) scores.get(str2);
            // The replacement scores 965000 plus its lexicon score, or plus 0 when it is absent
            // from scores, so it is still offered.
            add(new Candidate(str2, (num3 != null ? num3.intValue() : 0) + 965000, true, true));
        }

        // Unknown words of four or more letters also get fuzzy matches
        if (str.length() >= 4 && scores.get(str) == null) {
            // Longer input tolerates more edit distance: 1.9 from seven letters up, 1.15 below.
            double d = str.length() >= 7 ? 1.9d : 1.15d;
            // Keyed by word so each entry from the overlapping buckets is kept once, in the order
            // first seen.
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            // Bucket for the first two letters of the typed string, which has at least four here.
            Iterable list2 = (List) lexicon.prefixIndex.get(StringsKt.take(str, 2));
            if (list2 == null) {
                list2 = EmptyList.INSTANCE;
            }
            for (Object item : list2) {
                WordScore it = (WordScore) item;
                linkedHashMap.putIfAbsent(it.word, it);
            }
            // Lengths from two below to two above the typed length, e.g. 3 through 7 for "wierd".
            int length = str.length() - 2;
            int length2 = str.length() + 2;
            if (length <= length2) {
                while (true) {
                    if (length >= 1) {
                        // Buckets keyed by word length and first or last letter
                        HashMap lengthIndex = lexicon.lengthIndex;
                        // Keys look like "5 f w" and "5 l d" for "wierd" at length 5.
                        Iterable list3 = (List) lengthIndex.get(length + " f " + StringsKt.first(str));
                        if (list3 == null) {
                            list3 = EmptyList.INSTANCE;
                        }
                        for (Object item : list3) {
                            WordScore ve = (WordScore) item;
                            linkedHashMap.putIfAbsent(ve.word, ve);
                        }
                        Iterable list4 = (List) lengthIndex.get(length + " l " + StringsKt.last(str));
                        if (list4 == null) {
                            list4 = EmptyList.INSTANCE;
                        }
                        for (Object item : list4) {
                            WordScore ve = (WordScore) item;
                            linkedHashMap.putIfAbsent(ve.word, ve);
                        }
                    }
                    if (length == length2) {
                        break;
                    } else {
                        length++;
                    }
                }
            }

            Collection<WordScore> collectionValues = linkedHashMap.values();
            Intrinsics.checkNotNullExpressionValue(collectionValues, "<get-values>(...)");
            // Only the first 512 gathered entries are scored, so prefix-bucket entries come ahead
            // of length-bucket ones.
            List<WordScore> listTakeFirst = CollectionsKt.take(collectionValues, 512);
            Sequence takeFilter = CollectionsKt.asSequence(listTakeFirst);
            CandidateScorer candidateScorer = new CandidateScorer(str, d, 0);
            // Lazy pipeline: the length filter keeps plausible entries, the scorer turns them into
            // Candidates, nulls are dropped, the rest are sorted with FileNameComparator(3) and
            // the first 12 are added.
            FilteringSequence filteredSequence = new FilteringSequence(takeFilter, true, candidateScorer);
            CandidateScorer candidateScorer2 = new CandidateScorer(str, d, 1);
            Sequence filterSequence = SequencesKt.map(filteredSequence, candidateScorer2);
            Iterator it6 = SequencesKt.take(SequencesKt.sortedWith(SequencesKt.filterNotNull(filterSequence), new FileNameComparator(3)), 12).iterator();
            while (it6.hasNext()) {
                add((Candidate) it6.next());
            }
        }

        // The typed string is always offered at 700000, but add replaces an existing entry for it
        // only if this score is higher.
        add(new Candidate(str, 700000, false, false));
    }

    public final void add(Candidate c) {
        Intrinsics.checkNotNullParameter(c, "c");
        String str = c.word;
        Candidate candidate = (Candidate) this.candidates.get(str);
        // Only a strictly higher score wins, so on a tie the earlier Candidate stays; replacing a
        // key in a LinkedHashMap keeps its original position.
        if (candidate == null || c.score > candidate.score) {
            this.candidates.put(str, c);
        }
    }
}
