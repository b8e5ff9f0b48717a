/*
 * Immutable clipboard record pairing copied text with its capture time in epoch milliseconds; the
 * constructor takes the time first.
 */
package app.ime;

public final class ClipEntry {
    public final String text;
    public final long timestamp;

    public ClipEntry(long j, String str) {
        this.text = str;
        this.timestamp = j;
    }
}
