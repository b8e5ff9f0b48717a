/*
 * Declares a lookup contract for candidates, readings, glosses, word cards and predictions, keyed
 * by input or word plus language. Its lists and context use raw types, so callers must cast the
 * elements.
 */
package app.action;

import java.util.ArrayList;
import java.util.List;

public interface CandidateSource {
    public abstract boolean isReady();
    public abstract boolean accepts(String language, String word);
    public abstract boolean isLoaded();

    public abstract List candidates(String input, ArrayList context);
    public abstract List readings(String word, String context, String language);
    public abstract Gloss gloss(String word, String reading, String language);
    public abstract WordCard card(String word, String language);
    public abstract List predict(String input, ArrayList context);

}
