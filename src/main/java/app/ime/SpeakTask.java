/*
 * Speaks one text through TextToSpeech at a given volume, unless the TtsSpeaker has shut down, and
 * returns Unit.
 */
package app.ime;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import kotlin.Unit;

public final class SpeakTask implements C.a_2 {
    public final TtsSpeaker session;

    public final TextToSpeech tts;

    public final String text;

    public final float volume;

    public SpeakTask(TtsSpeaker ttsSpeaker, TextToSpeech textToSpeech, String str, float f) {
        this.session = ttsSpeaker;
        this.tts = textToSpeech;
        this.text = str;
        this.volume = f;
    }

    @Override
    public final Object execute() {
        TextToSpeech textToSpeech = this.tts;
        String str = this.text;
        float f = this.volume;
        // A task that runs after shutdown does nothing instead of calling into the engine.
        if (!this.session.shutDown) {
            try {
                Bundle bundle = new Bundle();
                bundle.putFloat("volume", f);
                // Queue mode 0 flushes anything still queued, so a new utterance replaces the old
                // one; the volume travels in the params bundle.
                textToSpeech.speak(str, 0, bundle, "zc_speak");
            } catch (Throwable ignored) {
            }
        }
        return Unit.INSTANCE;
    }
}
