/*
 * Click listener that ClipboardPanel creates with kind 0 for the close button and kind 1 for the
 * panel's own background; every kind dispatches ShowKeyboardAction through panel.actions.
 */
package app.emoji;

import android.view.View;

import app.action.ShowKeyboardAction;

public final class PanelButtonListener implements View.OnClickListener {
    public final int kind;
    public final ClipboardPanel panel;

    public PanelButtonListener(ClipboardPanel panel, int kind) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    final public void onClick(View v) {
        switch (kind) {
            case 0:
                panel.actions.b(ShowKeyboardAction.INSTANCE);
                break;
            default:
                panel.actions.b(ShowKeyboardAction.INSTANCE);
                break;
        }
    }
}
