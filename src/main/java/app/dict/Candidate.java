/*
 * Value object for one suggestion: the word, its ranking score and two flags, correction and
 * autoCommit. Equality and hashing use all four fields, so two candidates for the same word with
 * different scores are distinct.
 */
package app.dict;

import app.bridge.HashUtils;

public final class Candidate {
    public final String word;
    public final int score;
    public final boolean correction;
    public final boolean autoCommit;

    public Candidate(String str, int i, boolean z, boolean z2) {
        this.word = str;
        this.score = i;
        this.correction = z;
        this.autoCommit = z2;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Candidate)) {
            return false;
        }
        Candidate candidate = (Candidate) other;
        return this.word.equals(candidate.word) && this.score == candidate.score && this.correction == candidate.correction && this.autoCommit == candidate.autoCommit;
    }

    @Override
    public final int hashCode() {
        // Combines word, score, correction and autoCommit in that order with multiplier 31, so
        // candidates that are equal by equals also hash equally.
        return Boolean.hashCode(this.autoCommit) + ((Boolean.hashCode(this.correction) + HashUtils.combineIntHash(this.score, this.word.hashCode() * 31, 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Cand(word=" + this.word + ", score=" + this.score + ", correction=" + this.correction + ", autoCommit=" + this.autoCommit + ")";
    }
}
