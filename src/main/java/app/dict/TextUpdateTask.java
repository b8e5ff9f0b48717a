/*
 * Deferred call that makes the predictive engine reload suggestions for a stored text when run,
 * returning Unit.
 */
package app.dict;

import kotlin.Unit;

public final class TextUpdateTask implements C.a_2 {
    public final int kind;
    public final PredictiveInputEngine target;
    public final String text;

    @Override
    public final Object run() {
        switch (kind) {
            case 0:
                this.target.loadSuggestions(this.text);
                return Unit.INSTANCE;
            case 1:
                this.target.loadSuggestions(this.text);
                return Unit.INSTANCE;
            default:
                this.target.loadSuggestions(this.text);
                return Unit.INSTANCE;
        }
    }

    /**
     * The engine and text are captured here, so the task uses the text as it was when the task was
     * created, not when it runs.
     */
    public TextUpdateTask(PredictiveInputEngine predictiveInputEngine, String text, int i) {
        this.kind = i;
        this.target = predictiveInputEngine;
        this.text = text;
    }
}
