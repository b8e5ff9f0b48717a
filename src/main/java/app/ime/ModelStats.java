/*
 * Reads five numbers from a text file once, in the constructor: a timestamp, a rate, a peak, a low
 * and a high. Any read or parse error is swallowed, leaving untouched fields at zero.
 */
package app.ime;

import kotlin.text.StringsKt;

import java.io.File;
import kotlin.text.Charsets;
import kotlin.io.FilesKt;

public final class ModelStats {
    public double peak;
    public double low;
    public double high;
    public final File file;
    public long timestamp;
    public double rate;
    public boolean loaded;

    public ModelStats(File file) {
        this.file = file;
        try {
            String[] parts = StringsKt.split(StringsKt.trim(FilesKt.readText(file, Charsets.UTF_8)).toString(), new char[0], false, 0).toArray(new String[0]);
            // Fields are set only when the split yields exactly five parts. A parse failure
            // partway leaves the earlier fields set and the later ones zero.
            if (parts.length == 5) {
                this.timestamp = Long.parseLong(parts[0]);
                this.rate = Double.parseDouble(parts[1]);
                this.peak = Double.parseDouble(parts[2]);
                this.low = Double.parseDouble(parts[3]);
                this.high = Double.parseDouble(parts[4]);
            }
        } catch (Throwable ignored) {
        }
    }
}
