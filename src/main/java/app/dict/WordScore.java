/*
 * Immutable pair of a word and an integer score; the word-list reader uses it both for dictionary
 * entries and for scored links between words. Equality and hashing cover both fields, so the same
 * word with two different scores gives two unequal values.
 */
package app.dict;

import kotlin.jvm.internal.Intrinsics;

public final class WordScore {
    public final String word;
    public final int score;

    public WordScore(String word, int score) {
        this.word = word;
        this.score = score;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WordScore)) {
            return false;
        }
        WordScore wordScore = (WordScore) obj;
        if (!Intrinsics.areEqual(this.word, wordScore.word)) {
            return false;
        }
        return this.score == wordScore.score;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.score) + (this.word.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Entry(word=" + this.word + ", score=" + this.score + ")";
    }
}
