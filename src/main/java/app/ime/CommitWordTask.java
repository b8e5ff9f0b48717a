/*
 * Defers to the service, which reads the current field text and hands it to an OriginalTextCheck.
 * That check compares the text with the original and range kept here and decides whether to show
 * the translation.
 */
package app.ime;

import app.action.SentenceTranslation;
import cn.mivirix.ime.MiviRixImeService;
import kotlin.ranges.IntRange;

/** Reads the field again and shows the sentence translation if the source text is unchanged. */
public final class CommitWordTask implements Runnable {
    public final int serial;
    public final MiviRixImeService service;
    public final String original;
    public final IntRange range;
    public final SentenceTranslation translation;

    public CommitWordTask(int serial, MiviRixImeService service, String original, IntRange range,
            SentenceTranslation translation) {
        this.serial = serial;
        this.service = service;
        this.original = original;
        this.range = range;
        this.translation = translation;
    }

    @Override
    public final void run() {
        // The check receives the serial, original text, range and translation unchanged, so it
        // judges the field against the state captured when this task was created.
        service.withInputText(new OriginalTextCheck(serial, service, original, range, translation));
    }
}
