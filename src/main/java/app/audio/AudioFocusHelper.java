package app.audio;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import voice.AutoGainControl;

/** What a recording needs beside the microphone: the gain control its samples go through and the audio manager for focus. */
public final class AudioFocusHelper {
    public final AutoGainControl effect;
    public final AudioManager audioService;

    public AudioFocusHelper(AutoGainControl effect, AudioManager audioService) {
        this.effect = effect;
        this.audioService = audioService;
    }

    /** Takes transient exclusive focus for speech capture; the caller abandons the returned request when recording ends. */
    public static AudioFocusRequest requestFocus(AudioManager audioManager) {
        AudioFocusRequest request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANT)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build())
                .build();
        audioManager.requestAudioFocus(request);
        return request;
    }
}
