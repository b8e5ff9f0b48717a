/*
 * Runnable that commits text to the text context and then hands the Result to the listener. Unlike
 * CallbackTask it does not check epoch. Along the way it resets composing, pendingFlush,
 * pendingInput and consumedCount.
 */
package app.ime.input;

import app.action.Result;

public final class ResultTask implements Runnable {
    public final boolean commitFlag;
    public final int position;
    public final Result result;
    public final ZhInputMethod session;
    public final String text;

    public ResultTask(ZhInputMethod zhInputMethod, String str, int i, Result result, boolean z) {
        this.session = zhInputMethod;
        this.text = str;
        this.position = i;
        this.result = result;
        this.commitFlag = z;
    }

    @Override
    public final void run() {
        String pending;
        ZhInputMethod zhInputMethod = this.session;
        String str = this.text;
        int i2 = this.position;
        Result result = this.result;
        boolean z = this.commitFlag;
        zhInputMethod.textContext.commitText(str);
        zhInputMethod.composing = false;
        // gestureActive is cleared only when the generation still equals the one captured.
        if (i2 == zhInputMethod.generation) {
            zhInputMethod.gestureActive = false;
        }
        zhInputMethod.pendingFlush = !result.candidates.isEmpty();
        // pendingInput keeps the committed text only when commitFlag is set; otherwise it becomes
        // empty.
        if (z) {
            pending = str;
        } else {
            pending = "";
        }
        zhInputMethod.pendingInput = pending;
        zhInputMethod.consumedCount = 0;
        zhInputMethod.listener.onResult(result);
    }
}
