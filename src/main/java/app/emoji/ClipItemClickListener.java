/*
 * Handles a tap on a clipboard or phrase row by committing the row's text through panel.actions
 * and then dispatching ShowKeyboardAction.
 */
package app.emoji;

import android.view.View;

import app.action.Commit;
import app.action.ShowKeyboardAction;

public final class ClipItemClickListener implements View.OnClickListener {
    public final ClipboardPanel panel;
    public final boolean clipboardMode;
    public final String text;

    public ClipItemClickListener(ClipboardPanel panel, boolean clipboardMode, String text) {
        this.panel = panel;
        this.clipboardMode = clipboardMode;
        this.text = text;
    }

    @Override
    final public void onClick(View v) {
        ClipboardPanel panel = this.panel;
        // While any row is swiped open, a tap only closes it and commits nothing.
        if (panel.revealedView != null) {
            panel.dismissReveal();
            return;
        }
        panel.resetSink.a();
        // Phrase rows also call clearSink.a, after resetSink.a.
        if (!clipboardMode) {
            panel.clearSink.a();
        }
        panel.actions.b(new Commit(text));
        panel.actions.b(ShowKeyboardAction.INSTANCE);
    }
}
