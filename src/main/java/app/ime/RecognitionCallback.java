/*
 * Adapts SpeechRecognizer events to handlers: partial results go to resultSink, the final result
 * to resultHandler, failures to errorHandler as text, readiness to readyHandler and volume to
 * levelMeter. Every handled event first checks the session's listening flag, so events arriving
 * after VoiceInput.stop are dropped. Errors and final results stop the session before their
 * handler runs, and readiness cancels the pending timeout.
 */
package app.ime;

import android.os.Bundle;
import android.speech.RecognitionListener;

import app.bridge.ImeCallback;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

public final class RecognitionCallback implements RecognitionListener {
    public final VoiceInput session;
    public final ImeCallback resultSink;
    public final ResultHandler resultHandler;
    public final ErrorHandler errorHandler;
    public final DeferredTask readyHandler;
    public final ServiceCallback levelMeter;

    public RecognitionCallback(ImeCallback resultSink, DeferredTask readyHandler, VoiceInput session, ServiceCallback levelMeter, ResultHandler resultHandler, ErrorHandler errorHandler) {
        this.session = session;
        this.resultSink = resultSink;
        this.resultHandler = resultHandler;
        this.errorHandler = errorHandler;
        this.readyHandler = readyHandler;
        this.levelMeter = levelMeter;
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(int error) {
        // Ignores errors after the session was stopped, so a cancelled recognizer cannot report
        // twice.
        if (!session.listening) {
            return;
        }
        // Stopping first clears listening, so any later event from this recognizer is ignored.
        session.stop();
        String message;
        // Codes 1 and 2 share one message, as do 6 and 7, while codes 3, 8 and 9 each have their
        // own; any other code is passed on as its decimal text, for example "5".
        switch (error) {
            case 1:
            case 2:
                message = "\u7f51\u7edc\u4e0d\u53ef\u7528";
                break;

            case 3:
                message = "\u65e0\u6cd5\u6253\u5f00\u9ea6\u514b\u98ce";
                break;

            case 6:
            case 7:
                message = "\u6ca1\u6709\u8bc6\u522b\u5230\u5185\u5bb9";
                break;

            case 8:
                message = "\u8bc6\u522b\u670d\u52a1\u5fd9";
                break;

            case 9:
                message = "\u7f3a\u5c11\u9ea6\u514b\u98ce\u6743\u9650";
                break;

            default:
                message = "" + error + "";
                break;
        }
        errorHandler.invoke(message);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    public void onPartialResults(Bundle partial) {
        if (!session.listening) {
            return;
        }
        // Takes the first candidate from the results_recognition list; a missing bundle, list or
        // candidate all end as an empty string.
        ArrayList<String> list = partial == null ? null : partial.getStringArrayList("results_recognition");
        String text = list == null ? null : (String) CollectionsKt.firstOrNull(list);
        if (text == null) {
            text = "";
        }
        // Empty partial text is not forwarded, and partial results leave the session running.
        String value = text.length() <= 0 ? null : text;
        if (value != null) {
            resultSink.invoke(value);
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        if (!session.listening) {
            return;
        }
        // The recognizer has answered, so the no-response timeout posted on the session's handler
        // is withdrawn.
        session.handler.removeCallbacks(session.timeoutTask);
        readyHandler.invoke();
    }

    @Override
    public void onResults(Bundle results) {
        if (!session.listening) {
            return;
        }
        ArrayList<String> list = results == null ? null : results.getStringArrayList("results_recognition");
        String text = list == null ? null : (String) CollectionsKt.firstOrNull(list);
        if (text == null) {
            text = "";
        }
        // Unlike partial results, an empty final text is still passed to resultHandler.
        session.stop();
        resultHandler.invoke(text);
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        if (!session.listening) {
            return;
        }
        // Forwards the raw level in decibels unchanged.
        levelMeter.invoke(rmsdB);
    }
}
