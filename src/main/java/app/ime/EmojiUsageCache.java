/*
 * Keeps per-emoji use counts with last-use times, plus per-emoji text notes, and persists both to
 * one tab-separated file. The constructor loads the file once and ignores any error. recordUsage
 * updates counts, trims the map when it grows past 300 entries, and calls save. save snapshots
 * both maps into lines and hands them to a single-thread executor, so writes run one at a time in
 * call order. Every written line starts with a tab, which load relies on to recognise records.
 */
package app.ime;

import app.bridge.ShellTask;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.builders.ListBuilder;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import kotlin.text.Charsets;
import kotlin.io.FilesKt;

public final class EmojiUsageCache {
    public final LinkedHashMap<String, UsageRecord> usage;
    public final File file;
    /**
     * When true, recordUsage ignores every call, so counts and the file stay unchanged.
     */
    public volatile boolean paused;
    public final LinkedHashMap<String, String> notes;
    /**
     * One worker thread, so successive saves cannot interleave.
     */
    public final ExecutorService writer;

    public EmojiUsageCache(File file) {
        this.file = file;
        usage = new LinkedHashMap<>();
        notes = new LinkedHashMap<>();
        writer = Executors.newSingleThreadExecutor();
        try {
            load();
        } catch (Throwable ignored) {
        }
    }


    public final void save() {
        // Lines are built on the calling thread, so the write task receives a finished list and
        // never iterates the live maps.
        ListBuilder lines = new ListBuilder(10);
        Iterator iterator = usage.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String emoji = (String) entry.getKey();
            UsageRecord record = (UsageRecord) entry.getValue();
            // Usage line format is an empty field, the emoji, the count, then last-use millis; for
            // example "\tX\t3\t42".
            lines.add("\t" + emoji + "\t" + record.count + "\t" + record.lastUsed);
        }
        iterator = notes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String emoji = (String) entry.getKey();
            String note = (String) entry.getValue();
            // Note lines have one field fewer, which is how load tells the two kinds apart.
            lines.add("\t" + emoji + "\t" + note);
        }
        List built = lines.build();
        writer.execute(new ShellTask(this, built, 6));
    }

    public final void load() {
        if (this.file.isFile()) {
            List fields;
            Iterator iterator = FilesKt.readLines(this.file, Charsets.UTF_8).iterator();
            while (iterator.hasNext()) {
                String line = (String) iterator.next();
                fields = StringsKt.split(line, new char[]{'\t'}, false, 0);
                // The first field must be empty, so only lines written with the leading tab count;
                // all others are skipped silently.
                if (fields.size() >= 4 && Intrinsics.areEqual(fields.get(0), "")) {
                    String emoji = (String) fields.get(1);
                    String rawCount = (String) fields.get(2);
                    String rawTime = (String) fields.get(3);
                    Integer parsedCount = kotlin.text.StringsKt.toIntOrNull(rawCount);
                    // An unparseable count becomes 1 and an unparseable time becomes 0, so a
                    // damaged line still yields an entry.
                    int count = parsedCount != null ? parsedCount.intValue() : 1;
                    Long parsedTime = kotlin.text.StringsKt.toLongOrNull(rawTime);
                    long time = parsedTime != null ? parsedTime.longValue() : 0L;
                    UsageRecord record = new UsageRecord(time, count);
                    usage.put(emoji, record);
                } else if (fields.size() >= 3 && Intrinsics.areEqual(fields.get(0), "")) {
                    String emoji = (String) fields.get(1);
                    String note = (String) fields.get(2);
                    notes.put(emoji, note);
                }
            }
        }
    }

    public final void recordUsage(String emoji) {
        // Blank or whitespace-only strings are ignored.
        if (!paused && !StringsKt.isBlank(emoji)) {
            LinkedHashMap map = usage;
            Object obj = map.get(emoji);
            if (obj == null) {
                obj = new UsageRecord(0L, 0);
                map.put(emoji, obj);
            }
            UsageRecord record = (UsageRecord) obj;
            record.count++;
            record.lastUsed = System.currentTimeMillis();
            // Example: the 301st distinct emoji triggers a trim to the 200 entries with the newest
            // lastUsed; the entry just used carries the current time, so it survives.
            if (usage.size() > 300) {
                Set entries = usage.entrySet();
                // Keep only the 200 most recently used entries.
                Iterable<Map.Entry> sorted = CollectionsKt.take(CollectionsKt.sortedWith(entries, new OrderComparator(3)), 200);
                // Clearing and reinserting leaves the map in newest-first order.
                usage.clear();
                Iterator iterator = sorted.iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    usage.put((String) entry.getKey(), (UsageRecord) entry.getValue());
                }
            }
            // Every recorded use schedules a full rewrite of the file.
            save();
        }
    }
}
