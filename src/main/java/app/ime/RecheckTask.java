/*
 * Re-applies floating padding to the keyboard after a delay. It acts only if the layout generation
 * still equals the token and the same keyboard view is still attached, so stale tasks do nothing.
 * The elapsed time goes into the label passed along.
 */
package app.ime;

import cn.mivirix.ime.MiviRixImeService;
import keyboard.KeyboardView;

public final class RecheckTask implements Runnable {
    public final int token;
    public final MiviRixImeService service;
    public final KeyboardView recognizer;
    public final long elapsed;

    public RecheckTask(int token, MiviRixImeService service, KeyboardView recognizer, long surface) {
        this.token = token;
        this.service = service;
        this.recognizer = recognizer;
        this.elapsed = surface;
    }

    @Override
    public final void run() {
        if (this.token == this.service.layoutGeneration) {
            KeyboardView kv = this.service.keyboardView;
            KeyboardView recognizer = this.recognizer;
            if (recognizer == kv) {
                long elapsed = this.elapsed;
                // Elapsed 300 ms or more turns gestures on, while 299 leaves them as they were;
                // the task never turns them off.
                if (elapsed >= 300L) this.service.gesturesEnabled = true;
                this.service.applyFloatingPadding(recognizer, "复查 " + elapsed + "ms", false);
            }
        }
    }
}
