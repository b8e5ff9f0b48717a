/*
 * Task whose kind selects an edit on the predictive engine. Kind 0 forgets all learned words and
 * deletes the learn file. Kind 1 clears the current word and candidates, kind 2 drops the current
 * word's last character, and any other kind only clears candidates. Every kind except 0 then
 * recomputes candidates.
 */
package app.dict;

import kotlin.collections.EmptyList;
import kotlin.Unit;

import java.io.File;
import kotlin.text.StringsKt;

public final class ResetTask implements C.a_2 {
    public final int kind;
    public final PredictiveInputEngine state;

    @Override
    public final Object run() {
        switch (kind) {
            case 0: {
                this.state.learnedWords.clear();
                // dirty is cleared because the learned map is now empty and its file is deleted,
                // not rewritten.
                this.state.dirty = false;
                File file = this.state.learnFile;
                if (file != null) {
                    file.delete();
                }
                return Unit.INSTANCE;
            }
            case 1:
                this.state.currentWord = "";
                this.state.currentCandidates = EmptyList.INSTANCE;
                this.state.updateCandidates();
                return Unit.INSTANCE;
            case 2:
                // dropLast on an empty word returns an empty string, so backspace with nothing
                // typed leaves the word empty.
                this.state.currentWord = StringsKt.dropLast(this.state.currentWord, 1);
                this.state.updateCandidates();
                return Unit.INSTANCE;
            default:
                this.state.currentCandidates = EmptyList.INSTANCE;
                this.state.updateCandidates();
                return Unit.INSTANCE;
        }
    }

    public ResetTask(PredictiveInputEngine predictiveInputEngine, int i) {
        this.kind = i;
        this.state = predictiveInputEngine;
    }
}
