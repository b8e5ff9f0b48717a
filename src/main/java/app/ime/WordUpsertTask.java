/*
 * Rewrites the whole wordbook file under the store's lock: it reads every entry, drops those with
 * the same zh, then appends a fresh entry. The new entry inherits the "known" mark.
 */
package app.ime;


import java.util.ArrayList;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.io.FilesKt;

/**
 * Puts a word and its gloss into the wordbook, replacing an earlier entry of the same word and
 * keeping its "known" mark. Nothing is written when the wordbook changed generation meanwhile.
 */
public final class WordUpsertTask implements Runnable {
    public final WordStore store;
    public final int generation;
    public final String day;
    public final String zh;
    public final String py;
    public final String gloss;
    public final String lang;

    public WordUpsertTask(WordStore store, int generation, String day, String zh, String py, String gloss, String lang) {
        this.store = store;
        this.generation = generation;
        this.day = day;
        this.zh = zh;
        this.py = py;
        this.gloss = gloss;
        this.lang = lang;
    }

    @Override
    public final void run() {
        WordStore store = this.store;
        synchronized (store) {
            // The check sits inside the lock, so the generation cannot change between this test
            // and the write.
            if (store.generation != this.generation) {
                return;
            }
            ArrayList kept = new ArrayList();
            boolean known = false;
            for (Object item : store.readWords()) {
                WordEntry entry = (WordEntry) item;
                if (entry.zh.equals(this.zh)) {
                    // If several old entries share zh, all of them are dropped and the last one
                    // read decides known.
                    known = entry.known;
                } else {
                    kept.add(entry);
                }
            }
            // The replaced word moves to the end. For entries A, X(known), C, upserting X gives A,
            // C, X(known).
            kept.add(new WordEntry(this.day, this.zh, this.py, known, this.gloss, this.lang));
            FilesKt.writeText(store.file, CollectionsKt.joinToString(kept, "", "", "", -1, "...", new TextFormatter(6)), Charsets.UTF_8);
        }
    }
}
