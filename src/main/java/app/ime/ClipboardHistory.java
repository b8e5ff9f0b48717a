/*
 * Keeps a newest-first, in-memory list of recent clipboard texts and mirrors it to an encrypted
 * store. onClipChanged filters a new clip through extractClipText and its own rules, moves it to
 * the front, then calls trimHistory and persistHistory. persistHistory snapshots the list and
 * hands it to a single background thread, where SaveTask calls writeHistory, and loadHistory reads
 * the same format back. Both loading and saving do nothing while store is null, so it must be
 * assigned first; all state is static and shared.
 */
package app.ime;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.BaseBundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ClipboardHistory {
    /**
     * Destination for reads and writes; while it is null, loading and saving are skipped.
     */
    public static I.EncryptedFile store;
    public static final ArrayDeque history = new ArrayDeque();
    public static final ClipboardHistory INSTANCE = new ClipboardHistory();
    /**
     * A single worker thread, so saves run one at a time in the order they were submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * While set, onClipChanged records nothing.
     */
    public static volatile boolean pending;
    public static volatile boolean enabled = true;

    public static void loadHistory() {
        byte[] bArrD;
        try {
            I.EncryptedFile dataStore = store;
            if (dataStore == null || (bArrD = dataStore.read()) == null) {
                return;
            }
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bArrD));
            // Entries older than seven days are skipped.
            long jCurrentTimeMillis = System.currentTimeMillis() - 604800000;
            // The stored count is capped at 20, so at most 20 records are read even if the header
            // claims more; any further bytes are left unread.
            int iMin = Math.min(dataInputStream.readInt(), 20);
            for (int i = 0; i < iMin; i++) {
                long j = dataInputStream.readLong();
                byte[] bArr = new byte[dataInputStream.readInt()];
                dataInputStream.readFully(bArr);
                // Expired records are still read in full, which keeps the stream aligned on the
                // start of the next record.
                if (j >= jCurrentTimeMillis) {
                    // addLast preserves the file's order, which writeHistory produced from the
                    // newest-first list.
                    history.addLast(new ClipEntry(j, new String(bArr, kotlin.text.Charsets.UTF_8)));
                }
            }
        } catch (Throwable th) {
            // Any failure, including checked I/O and crypto exceptions, reaches the caller
            // unchanged rather than wrapped.
            throw sneakyThrow(th);
        }
    }

    public static void persistHistory() {
        I.EncryptedFile dataStore = store;
        if (dataStore == null) {
            return;
        }
        // toList copies the deque now, so the background write works on a fixed snapshot while
        // history keeps changing.
        executor.execute(new SaveTask(dataStore, CollectionsKt.toList(history), 0));
    }

    public static String extractClipText(ClipData clipData) {
        CharSequence text;
        String string;
        // Clips with zero items or with several items are ignored; only a single-item clip is
        // considered.
        if (clipData != null && clipData.getItemCount() == 1) {
            ClipDescription description = clipData.getDescription();
            if (description != null) {
                BaseBundle extras = description.getExtras();
                // A clip flagged with the platform's sensitive-content extra is never recorded.
                if (extras != null && extras.getBoolean("android.content.extra.IS_SENSITIVE")) {
                    return null;
                }
            }
            // A non-text item (null text) or blank text also yields null.
            if ((text = clipData.getItemAt(0).getText()) != null && (string = text.toString()) != null && !StringsKt.isBlank(string)) {
                return string;
            }
            return null;
        }
        return null;
    }

    public static void trimHistory() {
        // Entries matched by the predicate built from a cutoff seven days before now are dropped
        // first. Then entries are removed from the tail, the oldest end, until 20 remain; for
        // example, 23 fresh entries lose their last 3.
        CollectionsKt.removeAll(history, new OlderThanPredicate(System.currentTimeMillis() - 604800000));
        ArrayDeque dequeBuffer = history;
        while (dequeBuffer.size() > 20) {
            dequeBuffer.removeLast();
        }
    }

    public static void writeHistory(I.EncryptedFile dataStore, List list) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Layout: an int count, then for each entry a long timestamp, an int byte length and that
        // many UTF-8 bytes. loadHistory reads exactly this sequence.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        dataOutputStream.writeInt(list.size());
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ClipEntry clipEntry = (ClipEntry) it.next();
            dataOutputStream.writeLong(clipEntry.timestamp);
            byte[] bytes = clipEntry.text.getBytes(kotlin.text.Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            dataOutputStream.writeInt(bytes.length);
            dataOutputStream.write(bytes);
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        Intrinsics.checkNotNull(byteArray);
        dataStore.write(byteArray);
    }

    /**
     * Records a new clipboard text at the front of history. Nothing happens when recording is
     * disabled, pending is set, the text is blank or longer than 4000 chars, or the text is
     * already the newest entry. Holding the instance lock serializes concurrent calls.
     */
    public final void onClipChanged(ClipData clipData) {
        String clipText = extractClipText(clipData);
        if (clipText == null) {
            return;
        }
        synchronized (this) {
            if (enabled && !pending && !StringsKt.isBlank(clipText) && clipText.length() <= 4000) {
                ArrayDeque dequeBuffer = history;
                ClipEntry clipEntry = (ClipEntry) (dequeBuffer.isEmpty() ? null : dequeBuffer.first());
                if (!Intrinsics.areEqual(clipEntry != null ? clipEntry.text : null, clipText)) {
                    // Removes any older copy of the same text, so each text appears once; for
                    // example, history [B, A] plus a fresh copy of A becomes [A, B].
                    CollectionsKt.removeAll(dequeBuffer, new ClipFilter(clipText, 1));
                    dequeBuffer.addFirst(new ClipEntry(System.currentTimeMillis(), clipText));
                    // Trimming runs before persisting, so the saved snapshot already respects the
                    // age and size limits.
                    trimHistory();
                    persistHistory();
                }
            }
        }
    }

    /** Rethrows the given throwable unchanged, checked exceptions included. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
