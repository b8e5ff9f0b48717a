/*
 * One entry of a word-by-word alignment: required text plus an optional gloss and part of speech.
 * The nullable fields take part in equality through null-safe checks and add 0 to the hash when
 * absent.
 */
package app.action;

import kotlin.jvm.internal.Intrinsics;

/** One word of a sentence's word-by-word alignment: the [text], an optional
 * [gloss] and an optional [pos]. */
public final class TranslatedWord {
    public final String text;
    public final String gloss;
    public final PartOfSpeech pos;

    public TranslatedWord(String text, String gloss, PartOfSpeech pos) {
        // Only text must be non-null; gloss and pos may be null.
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
        this.gloss = gloss;
        this.pos = pos;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TranslatedWord)) return false;
        TranslatedWord other = (TranslatedWord) obj;
        if (!Intrinsics.areEqual(text, other.text)) return false;
        if (!Intrinsics.areEqual(gloss, other.gloss)) return false;
        // pos is compared by reference with ==, which also makes two null parts of speech equal.
        return pos == other.pos;
    }

    @Override
    public final int hashCode() {
        int result = text.hashCode();
        result = result * 31 + (gloss == null ? 0 : gloss.hashCode());
        // For text "a" with no gloss and no pos this gives 97 * 31 * 31 = 93217.
        return result * 31 + (pos == null ? 0 : pos.hashCode());
    }

    @Override
    public final String toString() {
        return "TranslatedWord(text=" + text + ", gloss=" + gloss + ", pos=" + pos + ")";
    }
}
