/*
 * Watches the main thread for stalls from a worker thread, rerunning every 100 ms while
 * StallWatchdog.active holds. With lastBeat at zero, it stamps the current uptime and posts
 * reportTask to the main handler; otherwise it measures how long that stamp has stood. After 300
 * ms it sets paused, so no more stalls are recorded while paused is set. If a reporter is set, it
 * also adds a Stall with the main thread's top stack frames, keeps the newest 20 and saves. Both
 * handlers must be set before run, or it throws.
 */
package app.ime;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.blur.JitterModel;

import java.util.ArrayList;
import java.util.Iterator;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;


public final class StallSampler implements Runnable {
    public void run() {
        long j = StallWatchdog.lastBeat;
        long jUptimeMillis = SystemClock.uptimeMillis();
        // The gap is measured in uptime, which does not jump when the wall clock is changed.
        if (j == 0) {
            boolean instance = StallWatchdog.enabled;
            StallWatchdog.lastBeat = jUptimeMillis;
            Handler handler = StallWatchdog.mainHandler;
            if (handler == null) {
                Intrinsics.throwUninitializedPropertyAccessException("main");
                throw null;
            }
            handler.post(StallWatchdog.reportTask);
        } else if (!StallWatchdog.paused) {
            long j2 = jUptimeMillis - j;
            // The main thread has not answered the last heartbeat for at least 300 ms.
            if (j2 >= 300) {
                StallWatchdog.paused = true;
                JitterModel jitterModel2 = StallWatchdog.stallReporter;
                if (jitterModel2 != null) {
                    // Backdates the stall to its start in wall-clock time: a gap of 450 ms seen at
                    // wall time T is recorded as T minus 450.
                    long jCurrentTimeMillis = System.currentTimeMillis() - j2;
                    StackTraceElement[] stackTrace = Looper.getMainLooper().getThread().getStackTrace();
                    Intrinsics.checkNotNullExpressionValue(stackTrace, "getStackTrace(...)");
                    int length = stackTrace.length;
                    ArrayList arrayList = (ArrayList) jitterModel2.phases;
                    Iterable frames;
                    // Deeper stacks keep only their first 25 frames, the innermost calls;
                    // shallower stacks are kept whole.
                    if (25 < length) {
                        ArrayList arrayList2 = new ArrayList(25);
                        int i = 0;
                        for (StackTraceElement stackTraceElement : stackTrace) {
                            arrayList2.add(stackTraceElement);
                            i++;
                            if (i == 25) {
                                break;
                            }
                        }
                        frames = arrayList2;
                    } else {
                        frames = ArraysKt.toList(stackTrace);
                    }
                    ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(frames, 10));
                    Iterator it = frames.iterator();
                    while (it.hasNext()) {
                        String string = ((StackTraceElement) it.next()).toString();
                        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
                        arrayList3.add(string);
                    }
                    arrayList.add(new Stall(jCurrentTimeMillis, -1L, (String) jitterModel2.scales, arrayList3));
                    // Removes entries from the front, the oldest, so at most 20 stalls remain;
                    // with 21 entries the first one goes.
                    while (arrayList.size() > 20) {
                        arrayList.remove(0);
                    }
                    jitterModel2.save();
                }
            }
        }
        // The task reposts itself only while active, so clearing active ends the polling after the
        // current run.
        if (StallWatchdog.active) {
            Handler handler2 = StallWatchdog.workerHandler;
            if (handler2 != null) {
                handler2.postDelayed(this, 100L);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("worker");
                throw null;
            }
        }
    }
}
