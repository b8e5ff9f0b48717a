/*
 * Plays a cached pronunciation file for a word on a new MediaPlayer, on behalf of a TtsSpeaker.
 * Playback starts only if the word still equals expectedWord and the speaker has not been shut
 * down; otherwise the file is just deleted. On success the player and file become the speaker's
 * currentPlayback. If setting up the player throws, the player is released, the error is logged,
 * the file is deleted and onFailed runs.
 */
package app.ime;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public final class PronounceTask implements Runnable {
  public final TtsSpeaker owner;
  public final String word;
  public final String expectedWord;
  public final float volume;
  public final SpeakTask onFailed;

  public PronounceTask(TtsSpeaker ttsSpeaker, String str, String str2, float f, SpeakTask speakTask) {
    this.owner = ttsSpeaker;
    this.word = str;
    this.expectedWord = str2;
    this.volume = f;
    this.onFailed = speakTask;
  }

  @Override
  public final void run() {
    float volume = this.volume;
    AtomicInteger atomicInteger = TtsSpeaker.utteranceCounter;
    String word = this.word;
    TtsSpeaker owner = this.owner;
    File file = owner.createCacheFile(word);
    // Play only if this word is still the one wanted and the speaker is still in use.
    if (word.equals(expectedWord) && !owner.shutDown) {
      // Releases any earlier playback before currentPlayback is replaced below.
      owner.releasePlayback();
      Object result = null;
      try {
        MediaPlayer player = new MediaPlayer();
        result = player;
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(1).build());
        player.setDataSource(file.getPath());
        player.setVolume(volume, volume);
        player.setOnPreparedListener(new PreparedStarter());
        player.setOnCompletionListener(new CompletionListener(owner));
        player.setOnErrorListener(new ErrorListener(owner));
        // prepareAsync returns before the player is ready, so later errors reach the listeners
        // rather than this catch.
        player.prepareAsync();
      } catch (Throwable e) {
        if (result instanceof MediaPlayer) {
          ((MediaPlayer) result).release();
        }
        result = new kotlin.Result.Failure(e);
      }
      Throwable error = p.d_2.a(result);
      if (error != null) {
        Log.e("Pronunciation", "play failed", error);
      }
      MediaPlayer player = (MediaPlayer) (result instanceof kotlin.Result.Failure ? null : result);
      if (player == null) {
        file.delete();
        onFailed.execute();
      } else {
        owner.currentPlayback = new kotlin.Pair(player, file);
      }
      return;
    }
    // A stale word or a shut-down speaker still gets its cache file deleted.
    file.delete();
  }
}
