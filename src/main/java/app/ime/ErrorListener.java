/*
 * Handles MediaPlayer errors by releasing the speaker's playback; returning true marks the error
 * handled, so MediaPlayer does not call the completion listener.
 */
package app.ime;

import android.media.MediaPlayer;

public final class ErrorListener implements MediaPlayer.OnErrorListener {
    public final TtsSpeaker session;

    public ErrorListener(TtsSpeaker ttsSpeaker) {
        this.session = ttsSpeaker;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        this.session.releasePlayback();
        return true;
    }
}
