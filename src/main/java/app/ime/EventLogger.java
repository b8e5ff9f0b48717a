package app.ime;

import android.content.Context;
import android.util.Log;

import app.bridge.ValueMapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.io.FilesKt;

/**
 * The event log shown in the diagnostics and crash reports: the last 100 events, one line each in
 * events.tsv. An event repeating the one before it only raises that one's count.
 */
public final class EventLogger {
    public static volatile EventLogger store;
    public final File dir;
    public final String version;

    public EventLogger(Context context) {
        this.dir = new File(context.getFilesDir(), "events.tsv");
        this.version = app.io.UpdateHelper.appVersionSalt(context);
    }

    /** Opens the log of this app once; later calls keep the first one. */
    public static synchronized void open(Context context) {
        if (store == null) {
            store = new EventLogger(context.getApplicationContext());
        }
    }

    public static void log(String category, String message) {
        Log.i("zc-" + category, message);
        EventLogger log = store;
        if (log != null) {
            log.add(category, message);
        }
    }

    public static void logError(String category, String message) {
        Log.w("zc-" + category, message);
        EventLogger log = store;
        if (log != null) {
            log.add(category, message);
        }
    }

    /** The events, oldest first, as "MM-dd HH:mm:ss category message (×count)". */
    public static List formatEvents(EventLogger log) {
        ArrayList lines = new ArrayList();
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US);
        for (Object item : (List) new DeferredTask(0, log).invoke()) {
            LogEvent event = (LogEvent) item;
            lines.add(format.format(new Date(event.at)) + " " + event.category + " " + event.message
                    + (event.count > 1 ? "（×" + event.count + "）" : ""));
        }
        return lines;
    }

    /** Appends one event; a failed write loses only that event. */
    public final synchronized void add(String category, String message) {
        String text = message.replace('\t', ' ').replace('\n', ' ');
        try {
            List events = (List) new DeferredTask(0, this).invoke();
            int last = events.size() - 1;
            LogEvent previous = last >= 0 ? (LogEvent) events.get(last) : null;
            int count = 1;
            if (previous != null && previous.category.equals(category) && previous.message.equals(text)) {
                count = previous.count + 1;
                events.remove(last);
            }
            events.add(new LogEvent(System.currentTimeMillis(), version, category, count, text));
            while (events.size() > 100) {
                events.remove(0);
            }
            FilesKt.writeText(dir, CollectionsKt.joinToString(events, "", "", "", -1, "...", new ValueMapper(22)), Charsets.UTF_8);
        } catch (Throwable ignored) {
        }
    }
}
