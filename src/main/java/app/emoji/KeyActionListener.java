/*
 * Click listener for two keys of EmojiPickerView: kind 0 hands ShowKeyboardAction to
 * host.variantStore.b, and any other kind hands ClearAction to it.
 */
package app.emoji;

import android.view.View;

import app.action.ClearAction;
import app.action.ShowKeyboardAction;

public final class KeyActionListener implements View.OnClickListener {
    public final int kind;
    public final EmojiPickerView host;

    public KeyActionListener(EmojiPickerView host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    final public void onClick(View v) {
        switch (kind) {
            case 0:
                host.variantStore.b(ShowKeyboardAction.INSTANCE);
                break;
            default:
                host.variantStore.b(ClearAction.INSTANCE);
                break;
        }
    }
}
