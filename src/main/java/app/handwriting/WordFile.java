/*
 * Keeps a word list together with its source file and a timestamp, and at construction precomputes
 * one flag per word.
 */
package app.handwriting;

import java.io.File;
import java.util.ArrayList;

public final class WordFile {
    public final File file;
    public final long timestamp;
    public final ArrayList<String> words;
    /** 每个词是否为单个汉字。 */
    public final boolean[] singleHan;

    public WordFile(File file, long timestamp, ArrayList<String> words) {
        this.file = file;
        this.timestamp = timestamp;
        this.words = words;
        boolean[] zArr = new boolean[this.words.size()];
        for (int i = 0; i < zArr.length; i++) {
            String str = this.words.get(i);
            // Counts code points, not chars, so a Han character outside the BMP still counts as
            // one. An empty word fails the count and never reaches codePointAt.
            if ((str.codePointCount(0, str.length()) == 1) && Character.UnicodeScript.of(str.codePointAt(0)) == Character.UnicodeScript.HAN) {
                zArr[i] = true;
            }
        }
        this.singleHan = zArr;
    }
}
