package app.ime;

import android.speech.tts.TextToSpeech;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holder for the TTS engine plus its init status.
 *
 * isReady yields null while no result is known, FALSE when init failed and
 * TRUE once init succeeded and the engine is set.
 */
public final class TtsHolder {

    public TextToSpeech engine;
    public Integer status;

    public final Boolean isReady() {
        AtomicInteger atomicInteger = TtsSpeaker.utteranceCounter;
        Integer status = this.status;
        if (status != null) {
            if (status.intValue() != TextToSpeech.SUCCESS) {
                return Boolean.FALSE;
            }
            // A successful status is not enough by itself. The result stays unknown until engine
            // is set.
            if (engine != null) {
                return Boolean.TRUE;
            }
        }
        return null;
    }
}
