/*
 * Runnable posted for a VoiceInput, with three modes. Mode 0 asks the recognizer to finish
 * listening and re-arms the timeout, and mode 1 stops the session. Every other mode acts as the
 * no-response timeout: it stops the session and reports a fixed message through backoff.
 */
package app.ime;

import android.speech.SpeechRecognizer;

public final class RecognizerTask implements Runnable {
    public final int mode;
    public final VoiceInput owner;
    public RecognizerTask(VoiceInput owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                if (owner.listening) {
                    try {
                        SpeechRecognizer recognizer = owner.recognizer;
                        if (recognizer != null) recognizer.stopListening();
                    } catch (Throwable ignored) {
                    }
                    // Removing before posting keeps at most one pending timeout; if no result
                    // arrives within 10 seconds, the timeout task fires.
                    owner.handler.removeCallbacks(owner.timeoutTask);
                    owner.handler.postDelayed(owner.timeoutTask, 10000L);
                    break;
                }
                break;

            case 1:
                owner.stop();
                break;

            default:
                // The listening check makes a timeout that fires after a normal stop do nothing.
                if (owner.listening) {
                    owner.stop();
                    owner.backoff.invoke("\u8bc6\u522b\u670d\u52a1\u6ca1\u6709\u54cd\u5e94");
                }
                break;
        }
    }
}
