/*
 * Runnable that hands one finished translation to the panel, together with an error prefix and a
 * footer action.
 */
package app.ime;

import app.bridge.LazyAction;
import app.emoji.TranslatePanel;
import cn.mivirix.ime.MiviRixImeService;

import java.io.Serializable;

/** Shows a translation result if no newer translation has started. */
public final class ResultReporter implements Runnable {
    public final int serial;
    public final MiviRixImeService service;
    public final TranslatePanel panel;
    public final String errorPrefix;
    public final Serializable result;
    public final LazyAction timeFooter;

    public ResultReporter(int serial, MiviRixImeService service, TranslatePanel panel, String errorPrefix,
            Serializable result, LazyAction timeFooter) {
        this.serial = serial;
        this.service = service;
        this.panel = panel;
        this.errorPrefix = errorPrefix;
        this.result = result;
        this.timeFooter = timeFooter;
    }

    @Override
    public final void run() {
        int current = service.translationGen;
        if (serial == current) {
            Serializable result = this.result;
            // result holds either the translated String or a Result.Failure. For a failure, text
            // is null; otherwise the cast yields the String.
            String text = (String) (result instanceof kotlin.Result.Failure ? null : result);
            Throwable error = p.d_2.a(result);
            // message is null whenever p.d_2.a returns null for result; otherwise it is that
            // Throwable's message.
            String message = error != null ? error.getMessage() : null;
            panel.showResult(errorPrefix, text, message, timeFooter);
        }
    }
}
