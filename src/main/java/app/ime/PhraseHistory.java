package app.ime;

import android.content.ContextWrapper;

import kotlin.collections.IndexedValue;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import org.jetbrains.annotations.NotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import kotlin.collections.CollectionsKt;

/**
 * Saved phrases, newest first, kept in {@code phrases.bin}. At most 200 entries of at most
 * 500 code points each.
 */
public final class PhraseHistory {
    /**
     * The one instance whose monitor the synchronized methods lock.
     */
    public static final PhraseHistory INSTANCE = new PhraseHistory();
    /**
     * Shared list with index 0 as the newest entry. put, remove and replace change it only while
     * holding the INSTANCE monitor.
     */
    public static final ArrayList<String> phrases = new ArrayList<>();
    /**
     * A single worker writes the snapshots one at a time, in the order they were submitted, so the
     * last write holds the latest list.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static I.EncryptedFile store;

    /**
     * Opens the backing file and loads the stored phrases; later calls do nothing.
     */
    public final synchronized void open(@NotNull ContextWrapper context) {
        // A second open call keeps the first store and does not load the file again.
        if (store != null) return;
        store = new I.EncryptedFile(new File(context.getFilesDir(), "phrases.bin"), "zc_phrases");
        try {
            load();
        } catch (Throwable ignored) {
            // A corrupt file does not stop the keyboard.
        }
    }

    /**
     * Reads the layout that serialize writes: a version int, a count int, then for each entry a
     * byte length and that many UTF-8 bytes. Entries are appended to phrases, which is not cleared
     * first. Truncated data throws EOFException, and a negative length throws
     * NegativeArraySizeException.
     */
    public static void load() throws IOException {
        I.EncryptedFile s = store;
        if (s == null) return;
        byte[] data = s.read();
        if (data == null) return;

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        if (in.readInt() != 1) return; // unknown version
        int count = in.readInt();
        // Caps the count at the same 200 limit that put enforces. A negative count reads no
        // entries.
        if (count > 200) count = 200; // guard against malformed counts
        for (int i = 0; i < count; i++) {
            int n = in.readInt();
            byte[] buf = new byte[n];
            in.readFully(buf);
            phrases.add(new String(buf, Charsets.UTF_8));
        }
    }

    /**
     * Trims the text and rejects it when it is empty or longer than 500 code points. Returns the
     * trimmed text.
     */
    public static String normalize(@NotNull String text) {
        // The empty check counts UTF-16 chars, but the limit counts code points. For example, 500
        // emoji stored as surrogate pairs make 1000 chars and are still accepted.
        String t = StringsKt.trim(text).toString();
        if (t.length() <= 0) throw new IllegalArgumentException("内容是空的");
        if (t.codePointCount(0, t.length()) > 500) throw new IllegalArgumentException("超过 500 字");
        return t;
    }

    /**
     * Puts the normalized text at the top; a text already saved moves there. Throws when the list
     * is full and the text is new.
     */
    public final synchronized void put(@NotNull String text) {
        String t = normalize(text);
        // The check runs before the removal, so a text that is already saved can still move to the
        // top when the list is full.
        if (!phrases.contains(t) && phrases.size() >= 200) throw new IllegalArgumentException("已满 200 条");
        // Removes the old copy, if there is one, so the text appears only once after the insert at
        // index 0.
        phrases.remove(t);
        phrases.add(0, t);
        save();
    }

    /** Removes a sentence; a missing sentence is a no-op. */
    public final synchronized void remove(@NotNull String text) {
        // The text is matched exactly as given, with no trimming.
        if (phrases.remove(text)) save();
    }

    /** Replaces the text at its current slot; throws when the old text is gone. */
    public final synchronized void replace(String oldText, @NotNull String newText) {
        String n = normalize(newText);
        // oldText is matched exactly and is not normalized. Only newText is normalized.
        int pos = phrases.indexOf(oldText);
        if (pos < 0) throw new IllegalArgumentException("这条已经删掉了");
        phrases.set(pos, n);
        // Any other entry that now holds the same text is dropped.
        Integer dup = null;
        // Finds only the first other slot that holds n, because the loop breaks after one match.
        for (IndexedValue<String> iv : CollectionsKt.withIndex(phrases)) {
            int i = iv.getIndex();
            String x = iv.getValue();
            if (i != pos && x != null && x.equals(n)) {
                dup = i;
                break;
            }
        }
        // intValue() selects remove(int), which removes by index. Passing the Integer would call
        // remove(Object) and look for a matching element. Removing a slot before pos shifts the
        // replaced entry up by one.
        if (dup != null) phrases.remove(dup.intValue());
        save();
    }

    public static void save() {
        I.EncryptedFile s = store;
        if (s == null) return;
        // The copy lets the background write see a fixed list while later edits continue.
        List<String> snapshot = CollectionsKt.toList(phrases);
        executor.execute(new SaveTask(s, snapshot, 1));
    }

    /**
     * Must stay in step with load, which accepts only version 1.
     */
    public static byte[] serialize(List<String> items) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        out.writeInt(1); // layout version
        out.writeInt(items.size());
        for (String s : items) {
            byte[] b = s.getBytes(Charsets.UTF_8);
            out.writeInt(b.length);
            out.write(b);
        }
        byte[] result = baos.toByteArray();
        Intrinsics.checkNotNullExpressionValue(result, "toByteArray(...)");
        return result;
    }
}
