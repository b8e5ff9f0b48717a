/*
 * Holds the state of one voice input session: the listening flag read by recognition callbacks,
 * the current SpeechRecognizer, and a main-thread handler that runs its timeout task. stop resets
 * all of it.
 */
package app.ime;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;


public final class VoiceInput {
	public final Handler handler;
	public final RecognizerTask timeoutTask;
	public final Context context;
	public volatile boolean listening;
	public C.l_2 backoff;
	public SpeechRecognizer recognizer;
	public VoiceInput(Context context) {
		this.context = context.getApplicationContext();
		handler = new Handler(Looper.getMainLooper());
		backoff = new TextFormatter(5);
		// Mode 2 makes this the no-response timeout, which stops the session and reports through
		// backoff.
		timeoutTask = new RecognizerTask(this, 2);
	}

	public final void stop() {
		// Cleared first, so callbacks racing with teardown return early.
		listening = false;
		handler.removeCallbacks(timeoutTask);
		try {
			if (recognizer != null) recognizer.cancel();
			// Errors from cancel or destroy are swallowed, and the reference is dropped anyway.
			if (recognizer != null) recognizer.destroy();
		} catch (Throwable ignored) {
		}
		recognizer = null;
	}
}
