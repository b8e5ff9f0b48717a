/*
 * Builds one audio track from a PCM buffer and writes the whole clip into it during construction,
 * so callers only need to play the exposed track.
 */
package app.ime;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

/** Static-mode track holding 48 kHz mono 16-bit PCM. */
public final class AudioPlayer {
    public final AudioTrack track;

    public AudioPlayer(short[] pcm) {
        // The buffer holds two bytes per 16-bit sample. For example, 48000 samples (one second at
        // 48 kHz) need 96000 bytes.
        AudioTrack audioTrackBuild = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(13).setContentType(4).build())
                .setAudioFormat(new AudioFormat.Builder().setEncoding(2).setSampleRate(48000).setChannelMask(4).build())
                .setTransferMode(0).setBufferSizeInBytes(pcm.length * 2).build();
        audioTrackBuild.write(pcm, 0, pcm.length);
        this.track = audioTrackBuild;
    }
}
