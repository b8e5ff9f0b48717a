/*
 * Forwards the TextToSpeech init status by posting a UiUpdateTask of kind 1, carrying the holder,
 * the status and the speaker, to the speaker's mainHandler.
 */
package app.ime;

import android.speech.tts.TextToSpeech;

import app.bridge.UiUpdateTask;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
  public final TtsSpeaker owner;
  public final TtsHolder status;

  public TtsInitListener(TtsSpeaker ttsSpeaker, TtsHolder ttsHolder) {
    this.owner = ttsSpeaker;
    this.status = ttsHolder;
  }

  @Override
  public final void onInit(int i) {
    TtsSpeaker owner = this.owner;
    owner.mainHandler.post(new UiUpdateTask(status, i, owner, 1));
  }
}
