/*
 * Runs one recording on a worker thread. It waits for the previous session's thread, opens an
 * AudioRecord at 16000 Hz and takes audio focus. It then reads blocks, levels each one through the
 * AutoGainControl held by the focus helper and passes the floats to audioSink. The loop ends on a
 * stop request, the session deadline, a read error or a silenced client. Each exit path releases
 * whatever recorder and focus it acquired, clears session.active and calls completion, and
 * errorSink is called only when no stop was requested.
 */
package voice;

import app.audio.AudioFocusHelper;
import app.bridge.ImeCallback;
import app.bridge.MultiActionCallable;
import app.ime.DeferredTask;

import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioRecordingConfiguration;
import android.os.Build;
import android.os.SystemClock;

public final class RecordingTask implements Runnable {
    public final DeferredTask completion;
    public final ImeCallback errorSink;
    public final RecordingSession previous;
    public final RecordingSession session;
    public final AudioFocusHelper focusHelper;
    public final MultiActionCallable modelLoader;
    public final ImeCallback audioSink;

    public RecordingTask(RecordingSession previous, RecordingSession session, AudioFocusHelper focusHelper,
                  MultiActionCallable modelLoader, ImeCallback audioSink, ImeCallback errorSink,
                  DeferredTask completion) {
        this.previous = previous;
        this.session = session;
        this.focusHelper = focusHelper;
        this.modelLoader = modelLoader;
        this.audioSink = audioSink;
        this.errorSink = errorSink;
        this.completion = completion;
    }

    @Override // Runnable
    public final void run() {
        // This is the default error message for open, start and read failures; a silenced client
        // swaps in the second message below.
        String message = "\u65e0\u6cd5\u6253\u5f00\u9ea6\u514b\u98ce";
        AudioRecord recorder = null;
        AudioFocusRequest focusRequest = null;
        // startFailed starts as true, so a Throwable raised before the recording state is checked
        // still counts as a failure in the last handler.
        boolean startFailed = true;
        boolean silenced = false;
        int checks = 0;
        try {
            // Joining first keeps two sessions from recording at once; an interrupted join lands
            // in the Exception handler and reports the default message.
            RecordingTask.stopPrevious(this.previous);
            // A stop requested before the microphone opens ends the session without recording.
            if (this.session.stopRequested) {
                this.session.active = false;
                if (!this.session.stopRequested) {
                    this.errorSink.invoke(message);
                }
                this.completion.invoke();
                return;
            }
            int bufferFrames = 1600;
            int minBytes = AudioRecord.getMinBufferSize(16000, 16, 2);
            // The byte buffer is the platform minimum or 8000, whichever is larger, while each
            // read asks for up to 1600 samples.
            int bufferBytes = Math.max(minBytes, 8000);
            recorder = new AudioRecord(6, 16000, 16, 2, bufferBytes);
            // A recorder that did not reach the expected state is released at once and reported as
            // an open failure.
            if (recorder.getState() != 1) {
                try {
                    recorder.stop();
                } catch (Throwable ignored) {
                }
                recorder.release();
                this.session.active = false;
                if (!this.session.stopRequested) {
                    this.errorSink.invoke(message);
                }
                this.completion.invoke();
                return;
            }

            AudioManager audioManager = (AudioManager) this.focusHelper.audioService;
            if (audioManager != null) {
                // Focus is requested only when an AudioManager exists; otherwise focusRequest
                // stays null, and every cleanup path checks for that.
                focusRequest = AudioFocusHelper.requestFocus(audioManager);
            }
            recorder.startRecording();
            // Any recording state other than the one checked here marks the start as failed, so
            // the read loop is skipped.
            startFailed = recorder.getRecordingState() != 3;
            if (!startFailed && !this.session.stopRequested) {
                // This call happens only once recording has actually started and no stop is
                // pending.
                this.modelLoader.a();
            }
            if (!startFailed) {
                short[] frame = new short[bufferFrames];
                // The stop flag and the deadline are checked before each read, so a stop takes
                // effect after at most one more blocking read.
                while (!startFailed && !silenced) {
                    if (this.session.stopRequested) {
                        break;
                    }
                    if (SystemClock.uptimeMillis() >= this.session.deadlineMillis) {
                        break;
                    }
                    int read = recorder.read(frame, 0, frame.length);
                    // Only the samples actually read are leveled, so a short read gives a shorter
                    // float array; a zero read is skipped without ending the loop.
                    if (read > 0) {
                        float[] chunk = ((AutoGainControl) this.focusHelper.effect).normalize(frame, read);
                        this.audioSink.invoke(chunk);
                    } else if (read < 0) {
                        startFailed = true;
                    }
                    // getActiveRecordingConfiguration and isClientSilenced exist only from API 29,
                    // so older devices never detect silencing.
                    if (Build.VERSION.SDK_INT >= 29) {
                        // Every tenth read, check whether the system has silenced this client.
                        if (checks++ % 10 == 2) {
                            AudioRecordingConfiguration config = recorder.getActiveRecordingConfiguration();
                            silenced = config != null && config.isClientSilenced();
                        }
                    }
                }
            }
            // stop may throw when recording never started, so its failure is ignored and release
            // still runs.
            try {
                recorder.stop();
            } catch (Throwable ignored) {
            }
            recorder.release();
            if (focusRequest != null) {
                try {
                    AudioManager am = (AudioManager) this.focusHelper.audioService;
                    if (am != null) {
                        am.abandonAudioFocusRequest(focusRequest);
                    }
                } catch (Throwable ignored) {
                }
            }
            // active is cleared before errorSink and completion run.
            this.session.active = false;
            // A requested stop suppresses the error even when the read failed or the client was
            // silenced.
            if ((startFailed || silenced) && !this.session.stopRequested) {
                if (silenced) {
                    message = "\u9ea6\u514b\u98ce\u88ab\u5360\u7528\u6216\u88ab\u7cfb\u7edf\u5173\u95ed";
                }
                this.errorSink.invoke(message);
            }
            this.completion.invoke();
        } catch (Exception e) {
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (Throwable ignored) {
                }
                recorder.release();
            }
            if (focusRequest != null) {
                try {
                    AudioManager am = (AudioManager) this.focusHelper.audioService;
                    if (am != null) {
                        am.abandonAudioFocusRequest(focusRequest);
                    }
                } catch (Throwable ignored) {
                }
            }
            this.session.active = false;
            if (!this.session.stopRequested) {
                this.errorSink.invoke(message);
            }
            this.completion.invoke();
        } catch (Throwable throwable) {
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (Throwable ignored) {
                }
                recorder.release();
            }
            if (focusRequest != null) {
                try {
                    AudioManager am = (AudioManager) this.focusHelper.audioService;
                    if (am != null) {
                        am.abandonAudioFocusRequest(focusRequest);
                    }
                } catch (Throwable ignored) {
                }
            }
            this.session.active = false;
            if ((startFailed || silenced) && !this.session.stopRequested) {
                if (silenced) {
                    message = "\u9ea6\u514b\u98ce\u88ab\u5360\u7528\u6216\u88ab\u7cfb\u7edf\u5173\u95ed";
                }
                this.errorSink.invoke(message);
            }
            this.completion.invoke();
            throw throwable;
        }
    }

    // Waits for the previous session's recording thread to end.
    private static void stopPrevious(RecordingSession session) throws InterruptedException {
        if (session == null) {
            return;
        }
        // A session whose thread was never set counts as already finished; join has no timeout, so
        // this blocks until that thread ends.
        Thread thread = session.thread;
        if (thread != null) {
            thread.join();
        }
    }
}
