/*
 * Runs one of two startup jobs on whatever thread executes it. Kind 0 releases the correction
 * engine's model, but only when AppServices.warmUpCounter is zero and the handwriting setting is
 * off (its default). The default kind builds the stall reporter from stalls.txt in the app's files
 * directory and an app-version salt, then stores it in the static field
 * StallWatchdog.stallReporter.
 */
package app.ime;

import app.io.UpdateHelper;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.blur.JitterModel;
import java.io.File;

public final class StartupTask implements Runnable {
    public final int kind;
    public final Context context;

    public StartupTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // VoiceTask kind 0 decrements this counter after each warm-up callback. Any
                // non-zero value skips the release.
                if (AppServices.warmUpCounter.get() == 0) {
                    Object companion = SettingsStore.requestSequencer;
                    Context context = this.context;
                    Intrinsics.checkNotNull(context);
                    if (!new SettingsStore(context).prefs.getBoolean("handwriting", false)) {
                        AppServices.INSTANCE.getCorrectionEngine(context).releaseModel();
                    }
                }
                return;
            }
            default: {
                Context context = this.context;
                boolean enabled = StallWatchdog.enabled;
                Intrinsics.checkNotNull(context);
                File filesDir = context.getFilesDir();
                File file = new File(filesDir, "stalls.txt");
                String salt = UpdateHelper.appVersionSalt(context);
                StallWatchdog.stallReporter = new JitterModel(file, salt);
                return;
            }
        }
    }
}
