/*
 * Closes the most recent open stall with a measured duration. It runs on the worker handler, and
 * only when StallWatchdog.paused is set does it act. It then clears the flag, patches the newest
 * entry with a negative duration in the reporter's phase list, and saves the reporter.
 */
package app.ime;

import app.blur.JitterModel;

import java.util.ArrayList;
import java.util.ListIterator;

public final class StallFinisher implements Runnable {
    public final long timestamp;

    public StallFinisher(long j) {
        this.timestamp = j;
    }

    @Override // java.lang.Runnable
    public final void run() {
        long j = this.timestamp;
        // Clearing the flag first means a second finisher posted for the same pause does nothing.
        if (StallWatchdog.paused) {
            StallWatchdog.paused = false;
            JitterModel jitterModel = StallWatchdog.stallReporter;
            if (jitterModel == null) {
                return;
            }
            ArrayList arrayList = (ArrayList) jitterModel.phases;
            ListIterator listIterator = arrayList.listIterator(arrayList.size());
            int iNextIndex;
            // Find the latest stall whose duration is still open (negative).
            while (true) {
                if (!listIterator.hasPrevious()) {
                    iNextIndex = -1;
                    break;
                }
                if (((Stall) listIterator.previous()).durationMillis < 0) {
                    iNextIndex = listIterator.nextIndex();
                    break;
                }
            }
            // When no open entry is found, nothing changes and nothing is saved.
            if (iNextIndex >= 0) {
                arrayList.set(iNextIndex, Stall.copy((Stall) arrayList.get(iNextIndex), j, null, 13));
                jitterModel.save();
            }
        }
    }
}
