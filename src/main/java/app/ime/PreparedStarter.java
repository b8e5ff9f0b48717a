/*
 * Starts each MediaPlayer as soon as it reports prepared, so asynchronous preparation leads
 * straight into playback.
 */
package app.ime;

import android.media.MediaPlayer;

public final class PreparedStarter implements MediaPlayer.OnPreparedListener {
    public PreparedStarter() {
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
