/*
 * Reads saved words from a tab-separated file, one entry per line. It also exposes a generation
 * counter that queued EntryUpdateTask writes compare against. readWords and those tasks both lock
 * the store, so a read never overlaps a rewrite by a task.
 */
package app.ime;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import kotlin.text.Regex;
import kotlin.text.Charsets;
import kotlin.io.FilesKt;

public final class WordStore {
    public final File file;
    /**
     * volatile so a task on another thread sees the current value; a task created with an older
     * value skips its write.
     */
    public volatile int generation;
    public final ExecutorService writer;
    public static final Regex SPLIT_PATTERN = new Regex("[\t\n\r]");


    public WordStore(File file) {
        this.file = file;
        writer = Executors.newSingleThreadExecutor();
    }

    /**
     * Example: the line "a\tb\tc\t1" yields an entry with known true and empty gloss and lang,
     * while "a\tb\tc" is skipped.
     */
    public final synchronized List readWords() {
        List words;
        // A missing file yields an empty immutable list rather than an error.
        if (!this.file.exists()) {
            words = EmptyList.INSTANCE;
        } else {
            Iterator iterator = FilesKt.readLines(this.file, Charsets.UTF_8).iterator();
            Collection items = new ArrayList();
            while (iterator.hasNext()) {
                String line = (String) iterator.next();
                List fields = StringsKt.split(line, new char[]{'\t'}, false, 0);
                WordEntry entry;
                if (fields.size() >= 4) {
                    String day = (String) fields.get(0);
                    String zh = (String) fields.get(1);
                    String py = (String) fields.get(2);
                    // Only the exact text "1" marks a word known; "0", "true" or an empty field
                    // all read as false.
                    boolean known = Intrinsics.areEqual(fields.get(3), "1");
                    String gloss = 4 < fields.size() ? (String) fields.get(4) : "";
                    String lang = 5 < fields.size() ? (String) fields.get(5) : "";
                    entry = new WordEntry(day, zh, py, known, gloss, lang);
                } else {
                    entry = null;
                }
                if (entry != null) {
                    items.add(entry);
                }
            }
            words = (List) items;
        }
        return words;
    }

}
