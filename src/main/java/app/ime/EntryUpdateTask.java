/*
 * Adds or replaces one word in a WordStore file, holding the store's lock for the whole
 * read-modify-write. The task carries the store generation it was created under and does nothing
 * once the store has moved on, so queued updates from an older generation are dropped. The written
 * entry always has known set to false.
 */
package app.ime;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import kotlin.text.Charsets;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;

public final class EntryUpdateTask implements Runnable
{	
	/**
	 * Compared with store.generation at run time; a mismatch skips the write entirely.
	 */
	public final int generation;
	public final String day;
	public final String zh;
	public final String pinyin;
	public final String gloss;
	public final String lang;
	public final WordStore store;
	public EntryUpdateTask(WordStore store, int generation, String day, String zh, String pinyin, String gloss, String lang)
	{
		this.store = store;
		this.generation = generation;
		this.day = day;
		this.zh = zh;
		this.pinyin = pinyin;
		this.gloss = gloss;
		this.lang = lang;
	}
	
	@Override
	public void run()
	{
		WordStore store = this.store;
		// readWords is synchronized on the same store, so the nested lock is reentrant and other
		// synchronized store methods cannot interleave with this read and write.
		synchronized (store) {
            if (generation == store.generation) {
                // Replace any existing entry for the same word with the new one.
                ArrayList remaining = new ArrayList<>();
                for (Object o : store.readWords()) {
                    if (!Intrinsics.areEqual(((WordEntry) o).zh, zh)) {
                        remaining.add(o);
                    }
                }
                // day must be non-null; a null day throws here, before the file is touched.
                Intrinsics.checkNotNull(day);
                // The new entry goes last. Example: entries A, B, C, with the new word sharing B's
                // zh, give A, C, then the new B; each entry is formatted by TextFormatter mode 6
                // and joined with no separator.
                String text = CollectionsKt.joinToString(CollectionsKt.plus(remaining, new WordEntry(day, zh, pinyin, false, gloss, lang)), "", "", "", -1, "...", new TextFormatter(6));
                FilesKt.writeText(store.file, text, Charsets.UTF_8);
            }
		}
	}
}
