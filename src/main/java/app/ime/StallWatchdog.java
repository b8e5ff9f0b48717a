/*
 * Static state and entry points for stall detection. start runs only once: it creates a
 * main-thread handler and a worker thread, then posts a StartupTask there, and setTagActive does
 * nothing until then. Callers mark named tags active or inactive, and monitoring is on while any
 * tag is active. Each on/off transition posts a StallWatchTask to the worker, and formatEntry
 * builds the one-line summary that StallFormatter uses.
 */
package app.ime;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.action.StackTraceUtil;
import app.blur.JitterModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

public abstract class StallWatchdog {
    public static Handler mainHandler, workerHandler;
    public static boolean enabled;
    public static final StallWatchTask reportTask = new StallWatchTask(0);
    public static final StallSampler sampler = new StallSampler();
    /**
     * Tags are kept as a set, so a tag added twice is still removed by a single call.
     */
    public static final HashSet<String> activeTags = new HashSet<>();
    public static volatile boolean active;
    public static boolean paused;
    public static volatile JitterModel stallReporter;
    public static volatile long lastBeat;
    public static void setTagActive(String tag, boolean on) {
        if (!enabled) return;
        if (on) {
            activeTags.add(tag);
        } else {
            activeTags.remove(tag);
        }
        boolean now = !activeTags.isEmpty();
        // Posting only on a change avoids rescheduling the sampler for every tag update; for
        // example, adding a second tag while one is already active posts nothing.
        if (now != active) {
            active = now;
            workerHandler.post(new StallWatchTask(1));
        }
    }
    public static String formatEntry(Stall entry, TimeZone zone) {
        DateFormat df = new SimpleDateFormat("", Locale.US);
        df.setTimeZone(zone);
        String when = df.format(new Date(entry.timestamp));
        // An open stall (negative duration) prints without a duration, and a missing app class
        // name prints as "?".
        String dur = entry.durationMillis < 0L ? "" : entry.durationMillis + "";
        String name = StackTraceUtil.findAppClassName(entry.frames);
        if (name == null) name = "?";
        return when + " " + dur + "" + entry.version + "" + name;
    }
    public static void start(Context context) {
        // Repeat calls return early, so only one worker thread and handler pair is ever created.
        if (enabled) return;
        enabled = true;
        Context app = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread worker = new HandlerThread("zc-stall");
        worker.start();
        workerHandler = new Handler(worker.getLooper());
        workerHandler.post(new StartupTask(app, 1));
    }
}
