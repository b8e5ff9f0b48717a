/*
 * Runnable holding small session actions chosen by kind: retrying a failed dictionary load,
 * committing a space, deleting one character before the cursor, finishing composition, recognising
 * pending strokes, or loading the dictionary. Other tasks post it through mainHandler for the
 * text-context actions.
 */
package app.ime.input;

import android.util.Log;

import app.action.LoadState;
import app.action.EngineStatus;

import app.io.UpdateHelper;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final ZhInputMethod session;

    public DeferredTask(ZhInputMethod zhInputMethod, int i) {
        this.kind = i;
        this.session = zhInputMethod;
    }

    @Override
    public final void run() {
        int i = this.kind;
        ZhInputMethod zhInputMethod = this.session;
        switch (i) {
            case 0:
                // Kind 0 acts only after an engine failure, and status is set to LOADING before
                // loadDictionary runs.
                if (zhInputMethod.engineFailed) {
                    zhInputMethod.status = EngineStatus.copy(zhInputMethod.status, LoadState.LOADING, null, null, null, 14);
                    zhInputMethod.loadDictionary();
                    return;
                }
                return;
            case 1:
                zhInputMethod.textContext.commitText(" ");
                return;
            case 2:
                zhInputMethod.textContext.deleteBeforeCursor(1);
                return;
            case 3:
                zhInputMethod.textContext.deleteBeforeCursor(1);
                return;
            case 4:
                zhInputMethod.textContext.finishComposing();
                return;
            case 5:
                try {
                    // Recognition runs only when strokes are waiting and no stored candidates
                    // exist yet.
                    if (!zhInputMethod.strokes.isEmpty() && zhInputMethod.storedCandidates == null) {
                        int i2 = zhInputMethod.epoch;
                        zhInputMethod.recognizeStrokes();
                        // If epoch changed during recognition, another action has started, so the
                        // refresh with the old epoch is skipped.
                        if (i2 == zhInputMethod.epoch) {
                            ZhInputMethod.refresh(zhInputMethod, i2, 1);
                        }
                    }
                    return;
                } catch (Throwable th) {
                    Log.e("input-zh", "input worker error", th);
                    zhInputMethod.status = EngineStatus.copy(zhInputMethod.status, null, null, null, UpdateHelper.describeThrowable(th), 7);
                    return;
                }
            default:
                zhInputMethod.loadDictionary();
                return;
        }
    }
}
