/*
 * Background write job used for two lists, chosen by kind: kind 0 writes clipboard entries through
 * ClipboardHistory.writeHistory, and other kinds write the bytes from PhraseHistory.serialize. It
 * works on the list captured at construction. Any exception from serializing or writing is caught
 * and dropped, so a failed save is silent.
 */
package app.ime;

import java.util.List;

public final class SaveTask implements Runnable {
    public final int kind;
    public final I.EncryptedFile store;
    public final List items;

    public SaveTask(I.EncryptedFile store, List list, int i) {
        this.kind = i;
        this.store = store;
        this.items = list;
    }

    @Override // java.lang.Runnable
    public final void run() {
        List list = this.items;
        I.EncryptedFile store = this.store;
        switch (this.kind) {
            case 0:
                ClipboardHistory clipboardHistory = ClipboardHistory.INSTANCE;
                try {
                    ClipboardHistory.writeHistory(store, list);
                } catch (Throwable unused) {
                }
                break;
            default:
                PhraseHistory phraseHistory = PhraseHistory.INSTANCE;
                try {
                    store.write(PhraseHistory.serialize(list));
                } catch (Throwable unused2) {
                }
                break;
        }
    }
}
