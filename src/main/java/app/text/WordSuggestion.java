package app.text;

import java.util.List;

/** An English word offered while typing pinyin: word (or null) goes first, the alternatives after the top rows. */
public final class WordSuggestion {
    public final String word;
    public final List alternatives;

    public WordSuggestion(String word, List alternatives) {
        this.word = word;
        this.alternatives = alternatives;
    }
}
