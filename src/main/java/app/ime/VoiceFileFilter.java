package app.ime;

import java.io.File;
import java.io.FileFilter;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** Kind 0 matches dictionary data files; other kinds match update packages. */
public final class VoiceFileFilter implements FileFilter {
    public final int kind;

    public VoiceFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file) {
        // Kind 0 accepts the exact names "libime" and "english_learning.tsv", and names that pass
        // StringsKt.startsWith with "gloss_".
        switch (this.kind) {
            case 0:
                if (!Intrinsics.areEqual(file.getName(), "libime")) {
                    String name = file.getName();
                    if (!StringsKt.startsWith(name, "gloss_", false) && !Intrinsics.areEqual(file.getName(), "english_learning.tsv")) {
                        return false;
                    }
                }
                return true;
            default:
                {
                    String name = file.getName();
                    // Every kind other than 0 uses this check, against "update.apk".
                    return StringsKt.startsWith(name, "update.apk", false);
                }
        }
    }
}
