/*
 * A value holding one translated sentence: its text, a list of per-word entries, the language and
 * an optional source. Equality compares all four fields, and hashCode folds them with the factor
 * 31, adding 0 for a null source.
 */
package app.action;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * A sentence translation: its [text], the word-by-word alignment [words], the
 * [language] and an optional [source].
 */
public final class SentenceTranslation {
    public final String text;
    public final List words;
    public final String language;
    public final String source;

    public SentenceTranslation(String text, List words, String language, String source) {
        // Nothing is null-checked here; hashCode needs text, words and language to be non-null,
        // while source may be null.
        this.text = text;
        this.words = words;
        this.language = language;
        this.source = source;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SentenceTranslation)) return false;
        SentenceTranslation other = (SentenceTranslation) obj;
        if (!Intrinsics.areEqual(text, other.text)) return false;
        if (!Intrinsics.areEqual(words, other.words)) return false;
        if (!Intrinsics.areEqual(language, other.language)) return false;
        return Intrinsics.areEqual(source, other.source);
    }

    @Override
    public final int hashCode() {
        int result = text.hashCode();
        result = result * 31 + words.hashCode();
        result = result * 31 + language.hashCode();
        // If the first three fields fold to h, a null source yields h * 31 and a source s yields h
        // * 31 + s.hashCode().
        return result * 31 + (source == null ? 0 : source.hashCode());
    }

    @Override
    public final String toString() {
        return "SentenceTranslation(text=" + text + ", words=" + words
                + ", language=" + language + ", source=" + source + ")";
    }
}
