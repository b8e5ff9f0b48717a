/*
 * Two jobs for the stall watchdog, chosen by kind. Kind 0 measures the uptime elapsed since
 * lastBeat, resets lastBeat to 0, and posts a StallFinisher with that duration to the worker
 * thread. Kind 1, posted by setTagActive when monitoring turns on or off, cancels any queued
 * sampler run and runs the sampler at once while active. Both kinds need StallWatchdog.start to
 * have created the worker handler, or they throw.
 */
package app.ime;

import android.os.Handler;
import android.os.SystemClock;
import kotlin.jvm.internal.Intrinsics;

public final class StallWatchTask implements Runnable {
    public final int kind;

    public StallWatchTask(int i) {
        this.kind = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // Uptime is used rather than wall-clock time, so the measured duration is
                // unaffected by clock changes.
                long jUptimeMillis = SystemClock.uptimeMillis() - StallWatchdog.lastBeat;
                StallWatchdog.lastBeat = 0L;
                Handler handler = StallWatchdog.workerHandler;
                if (handler == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("worker");
                    throw null;
                }
                handler.post(new StallFinisher(jUptimeMillis));
                break;
            default:
                Handler handler2 = StallWatchdog.workerHandler;
                if (handler2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("worker");
                    throw null;
                }
                StallSampler stallWatchdog = StallWatchdog.sampler;
                handler2.removeCallbacks(stallWatchdog);
                // When monitoring has just turned off, the cancellation alone stops further
                // sampling.
                if (StallWatchdog.active) {
                    stallWatchdog.run();
                    break;
                }
                break;
        }
    }
}
