package app.ime;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The folder of shared candidate picks: files named picks-<date>-<id>.tsv. */
public final class FileCache {
    public final File value;

    public FileCache(File dir) {
        this.value = dir;
    }

    /** The pick files of one day, by name. */
    public final List listPicks(String date) {
        ArrayList found = new ArrayList();
        File[] files = this.value.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                if (name.startsWith("picks-" + date + "-") && name.endsWith(".tsv")) {
                    found.add(file);
                }
            }
        }
        return found;
    }
}
