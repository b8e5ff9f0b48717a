/*
 * Sets up one listening session on voice. It stops voice first, hands errors to voice.backoff,
 * then creates a system SpeechRecognizer from voice.context and gives it a RecognitionCallback
 * that carries every callback this task holds. It stores the recogniser on voice and marks voice
 * as listening before listening starts. Listening uses the free-form language model with partial
 * results on, and voice.timeoutTask is queued ten seconds later on voice.handler.
 */
package keyboard;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import app.bridge.ImeCallback;
import app.ime.DeferredTask;
import app.ime.ErrorHandler;
import app.ime.RecognitionCallback;
import app.ime.ResultHandler;
import app.ime.ServiceCallback;
import app.ime.VoiceInput;

/**
 * Starts Android's speech recogniser on the voice handler: partial text goes to partial, the final
 * text to results, failures (a timeout among them) to errors.
 */
public final class SystemRecognitionTask implements Runnable {
    public final ImeCallback partial;
    public final DeferredTask ready;
    public final VoiceInput voice;
    public final ServiceCallback level;
    public final ResultHandler results;
    public final ErrorHandler errors;

    public SystemRecognitionTask(ImeCallback partial, DeferredTask ready, VoiceInput voice, ServiceCallback level,
            ResultHandler results, ErrorHandler errors) {
        this.partial = partial;
        this.ready = ready;
        this.voice = voice;
        this.level = level;
        this.results = results;
        this.errors = errors;
    }

    @Override
    public final void run() {
        VoiceInput voice = this.voice;
        voice.stop();
        voice.backoff = errors;
        try {
            SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(voice.context);
            recognizer.setRecognitionListener(new RecognitionCallback(partial, ready, voice, level, results, errors));
            voice.recognizer = recognizer;
            voice.listening = true;
            // EXTRA_PARTIAL_RESULTS asks the recogniser for interim text; without it only final
            // results arrive, and partial would receive nothing.
            recognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true));
            // Cleared by onReadyForSpeech; otherwise the attempt ends as unanswered.
            voice.handler.postDelayed(voice.timeoutTask, 10000L);
        } catch (Throwable e) {
            // Any Throwable is caught here, Error included: voice is stopped again and a fixed
            // message goes to errors, so a start that fails ends on the same error path as a
            // failed recognition.
            voice.stop();
            errors.invoke("识别服务没有响应");
        }
    }
}
