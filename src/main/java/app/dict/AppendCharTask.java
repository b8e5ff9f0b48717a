/*
 * Appends one typed character to the engine's current word, empties the old candidate list, then
 * has the engine recompute candidates.
 */
package app.dict;

import kotlin.collections.EmptyList;
import kotlin.Unit;

public final class AppendCharTask implements C.a_2 {
    public final PredictiveInputEngine state;
    public final char ch;

    @Override
    public final Object run() {
        state.currentCandidates = EmptyList.INSTANCE;
        // String concatenation builds a new word, e.g. "th" plus 'e' gives "the".
        state.currentWord = state.currentWord + ch;
        state.updateCandidates();
        return Unit.INSTANCE;
    }

    public AppendCharTask(PredictiveInputEngine predictiveInputEngine, char c) {
        this.state = predictiveInputEngine;
        this.ch = c;
    }
}
