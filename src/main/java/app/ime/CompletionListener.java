/*
 * Releases the speaker's playback when a MediaPlayer finishes, by calling releasePlayback on the
 * TtsSpeaker it was built with.
 */
package app.ime;

import android.media.MediaPlayer;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final TtsSpeaker session;

    public CompletionListener(TtsSpeaker ttsSpeaker) {
        this.session = ttsSpeaker;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.session.releasePlayback();
    }
}
