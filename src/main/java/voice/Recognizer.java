/*
 * Manages the lifetime of a sherpa-onnx OnlineRecognizer: startLoading starts a background load on
 * a thread named voice-load, and unload releases the model when nothing needs it. Both methods
 * make their checks and change their flags while holding the instance's monitor, so their
 * decisions do not interleave.
 */
package voice;

import app.audio.AudioFocusHelper;
import app.bridge.ShellTask;

import app.ime.ImeActionHandler;
import app.ime.ServiceAction;
import app.ime.ServiceTask;

import android.media.AudioManager;

import com.k2fsa.sherpa.onnx.OnlineRecognizer;

import java.io.File;

public final class Recognizer {
    public final ImeActionHandler settings;
    public final ServiceTask modelPathProvider;
    public final ServiceAction modelSource;
    public final AudioFocusHelper audioFocus;
    public volatile OnlineRecognizer recognizer;
    public volatile File modelFile;
    public RecordingSession session;
    public int activeCount;
    public volatile boolean loadFailed;
    public volatile boolean loading;

    public Recognizer(AutoGainControl effect, ServiceAction environment, ImeActionHandler settings,
                      AudioManager audioService, ServiceTask resolver) {
        this.modelSource = environment;
        this.settings = settings;
        this.modelPathProvider = resolver;
        this.audioFocus = new AudioFocusHelper(effect, audioService);
    }

    public final void startLoading() {
        // The model path is resolved before the lock is taken, and a null path leaves every flag
        // untouched.
        File resolved = (File) this.modelPathProvider.invoke();
        if (resolved == null) {
            return;
        }
        synchronized (this) {
            // If a recognizer is already loaded or a load is in progress, the call does nothing,
            // so repeated calls do not start a second load thread.
            if (this.recognizer != null || this.loading) {
                return;
            }
            this.loading = true;
            this.loadFailed = false;
        }
        new Thread(new ShellTask(this, resolved, 19), "voice-load").start();
    }

    // Releases the recognizer only when nothing is loading, using it or still recording.
    public final void unload() {
        synchronized (this) {
            if (this.loading || this.activeCount > 0) {
                return;
            }
            RecordingSession current = this.session;
            // A session that has not finished may still be feeding audio, so the model is kept.
            if (current != null && !current.finished) {
                return;
            }
            OnlineRecognizer active = this.recognizer;
            if (active != null) {
                active.release();
            }
            this.recognizer = null;
            this.modelFile = null;
        }
    }
}
