package app.ime;

import java.io.File;
import java.io.FileFilter;

/** Kind 0 matches dictionary data files; other kinds match update packages. */
public final class VoiceFileFilter implements FileFilter {
    public final int kind;

    public VoiceFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file) {
        // Kind 0 accepts the exact names "libime" and "english_learning.tsv", and names that pass
        // I.o_2.V with "gloss_".
        switch (this.kind) {
            case 0:
                if (!D.h_2.a(file.getName(), "libime")) {
                    String name = file.getName();
                    if (!I.o_2.V(name, "gloss_") && !D.h_2.a(file.getName(), "english_learning.tsv")) {
                        return false;
                    }
                }
                return true;
            default:
                {
                    String name = file.getName();
                    // Every kind other than 0 uses this check, against "update.apk".
                    return I.o_2.V(name, "update.apk");
                }
        }
    }
}
