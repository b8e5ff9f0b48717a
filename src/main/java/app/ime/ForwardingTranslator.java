package app.ime;

import android.view.inputmethod.InputConnection;

/**
 * Hands the engines' and the voice input's edits on to the editor bridge of the running service;
 * with no service running they are dropped.
 */
public final class ForwardingTranslator {
    public volatile ImeEditorBridge target;

    public final InputConnection connection() {
        ImeEditorBridge bridge = this.target;
        return bridge != null ? bridge.ime.getCurrentInputConnection() : null;
    }

    public final void commitText(String text) {
        ImeEditorBridge bridge = this.target;
        if (bridge != null) {
            bridge.commitText(text);
        }
    }

    public final String textBeforeCursor(int length) {
        ImeEditorBridge bridge = this.target;
        return bridge != null ? bridge.textBeforeCursor(length) : "";
    }

    /** Deletes exactly count chars before the cursor. */
    public final void deleteBeforeCursor(int count) {
        InputConnection ic = connection();
        if (ic != null) {
            ic.deleteSurroundingText(count, 0);
        }
    }

    public final void finishComposing() {
        InputConnection ic = connection();
        if (ic != null) {
            ic.finishComposingText();
        }
    }

    public final void setComposingText(String text) {
        ImeEditorBridge bridge = this.target;
        if (bridge != null) {
            bridge.setComposingText(text);
        }
    }
}
