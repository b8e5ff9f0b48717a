/*
 * Relays a TTS engine's per-utterance callbacks onto the owner's mainHandler, so completion and
 * failure are handled on that handler's thread instead of the engine's callback thread. Completion
 * posts a PronounceTask carrying the tag, pitch and callback, and both error overloads post a
 * PostUiUpdate of kind 3.
 */
package app.ime;

import android.speech.tts.UtteranceProgressListener;

import keyboard.PostUiUpdate;

/** Posts utterance completion and errors to the speaker's handler. */
public final class SpeechProgressListener extends UtteranceProgressListener {
    public final TtsSpeaker owner;
    public final String utteranceTag;
    public final float pitch;
    public final SpeakTask callback;

    public SpeechProgressListener(TtsSpeaker owner, String utteranceTag, float pitch, SpeakTask callback) {
        this.owner = owner;
        this.utteranceTag = utteranceTag;
        this.pitch = pitch;
        this.callback = callback;
    }

    @Override
    public final void onStart(String utteranceId) { }

    @Override
    public final void onDone(String utteranceId) {
        this.owner.mainHandler.post(new PronounceTask(this.owner, utteranceId, this.utteranceTag, this.pitch, this.callback));
    }

    @Override
    public final void onError(String utteranceId) {
        // The one-argument overload forwards with code -1, so both error paths share a single
        // posting.
        onError(utteranceId, -1);
    }

    @Override
    public final void onError(String utteranceId, int i) {
        this.owner.mainHandler.post(new PostUiUpdate(this.owner, utteranceId, this.utteranceTag, this.callback, 3));
    }
}
