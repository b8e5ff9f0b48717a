package keyboard;

import app.action.Gloss;
import app.action.KeyboardState;
import app.action.WordCard;
import app.bridge.DispatchTask;
import java.util.List;

/**
 * Runs on the UI thread after the local lookup for the word card: fills the card still showing
 * word with the gloss, the local senses and the note, then, when cloud lookups are on and the
 * user is signed in, asks for the full card in the background (DispatchTask kinds 6 and 8).
 */
public final class ResultUpdate implements Runnable {
    public final InputController controller;
    public final String word;
    public final Gloss gloss;
    public final List senses;
    public final String note;
    public final String language;

    public ResultUpdate(InputController controller, String word, Gloss gloss, List senses, String note, String language) {
        this.controller = controller;
        this.word = word;
        this.gloss = gloss;
        this.senses = senses;
        this.note = note;
        this.language = language;
    }

    @Override
    public final void run() {
        InputController controller = this.controller;
        WordCard current = controller.state.card;
        // A card closed or showing another word in the meantime is left alone.
        if (current == null || !current.word.equals(this.word)) {
            return;
        }
        WordCard card = controller.buildCandidateInfo(current, this.gloss);
        // Headline, its language, subtitle, examples and synonyms are kept; senses and note are set.
        WordCard updated = WordCard.copy(card, null, null, null, this.senses, null, null, this.note, 206);
        controller.setState(KeyboardState.copy(controller.state, null, false, null, null, null, 0, null, 0, null, false, null, null, false, null, null, null, updated, null, null, null, null, null, 0, null, 16711679));
        if (controller.enabled && controller.visible) {
            controller.mainWorker.execute(new DispatchTask(controller, this.word, this.language, 6));
        }
    }
}
