package app.action;

import java.util.List;

/** Part of speech of a gloss or word card; the order is the one gloss packs index by. */
public enum PartOfSpeech {
    NOUN,
    VERB,
    ADJECTIVE,
    ADVERB,
    FUNCTION,
    ABBREVIATION;

    public static final List<PartOfSpeech> entries = List.of(values());
}
