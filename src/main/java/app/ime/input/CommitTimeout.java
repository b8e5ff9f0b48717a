package app.ime.input;

import kotlin.Unit;

/**
 * Runs when a handwriting stroke starts. A stroke that starts within the pause after the last
 * one continues the same character: the pending recognition is cancelled and candidates already
 * read from the earlier strokes are dropped, so the stroke's end does not commit them.
 */
public final class CommitTimeout implements C.a_2 {
    public final int token;
    public final ZhInputMethod session;
    public final long time;
    public final InputSettings settings;

    public CommitTimeout(int token, ZhInputMethod zhInputMethod, long time, InputSettings settings) {
        this.token = token;
        this.session = zhInputMethod;
        this.time = time;
        this.settings = settings;
    }

    @Override
    public final Object get() {
        ZhInputMethod zhInputMethod = this.session;
        if (this.token == zhInputMethod.epoch && this.time - zhInputMethod.lastUpdateTime < this.settings.windowMillis) {
            zhInputMethod.workerHandler.removeCallbacks(zhInputMethod.composingTask);
            zhInputMethod.storedCandidates = null;
        }
        return Unit.INSTANCE;
    }
}
