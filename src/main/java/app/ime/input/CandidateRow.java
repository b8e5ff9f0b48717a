package app.ime.input;

/**
 * One row of the candidate bar: its text and reading ('-separated syllables), the engine's
 * candidate index (-1 for rows that are not engine candidates: predictions, English words,
 * handwriting and lexicon rows) and whether picking it teaches the user dictionary.
 */
public final class CandidateRow {
    public final int index;
    public final String text;
    public final String reading;
    public final boolean learnable;

    /** flags marks the fields left at their defaults: 4 leaves index at -1, 8 leaves learnable false. */
    public CandidateRow(int index, int flags, String text, String reading) {
        this.index = (flags & 4) != 0 ? -1 : index;
        this.text = text;
        this.reading = reading;
        this.learnable = (flags & 8) == 0;
    }
}
