/*
 * Runnable that hands a captured Result to the session's listener and resets the session's
 * composing and pendingFlush flags, but only while the session's epoch still equals the token
 * captured when the task was built.
 */
package app.ime.input;

import app.action.Result;

public final class CallbackTask implements Runnable {
    public final Result callback;
    public final boolean flag;
    public final int position;
    public final ZhInputMethod session;
    public final int token;

    public CallbackTask(int i, ZhInputMethod zhInputMethod, int i2, boolean z, Result result) {
        this.token = i;
        this.session = zhInputMethod;
        this.position = i2;
        this.flag = z;
        this.callback = result;
    }

    @Override
    public final void run() {
        int i = this.token;
        ZhInputMethod zhInputMethod = this.session;
        int i2 = this.position;
        boolean z = this.flag;
        Result result = this.callback;
        if (i == zhInputMethod.epoch) {
            // If generation has moved on since this task was built, gestureActive keeps its
            // current value, yet the listener is still called.
            if (i2 == zhInputMethod.generation) {
                zhInputMethod.gestureActive = z;
            }
            zhInputMethod.composing = false;
            zhInputMethod.pendingFlush = false;
            zhInputMethod.listener.onResult(result);
        }
    }
}
