/*
 * Repeating step for a BackspaceButton: each run hands ClearAction to host.variantStore.b and
 * posts itself again on the button.
 */
package app.emoji;

import app.action.ClearAction;

public final class RepeatDeleteRunnable implements Runnable {
    public final EmojiPickerView host;
    public final BackspaceButton repeatButton;

    public RepeatDeleteRunnable(EmojiPickerView host, BackspaceButton repeatButton) {
        this.host = host;
        this.repeatButton = repeatButton;
    }

    @Override
    final public void run() {
        EmojiPickerView panel = host;
        panel.variantStore.b(ClearAction.INSTANCE);
        BackspaceButton button = repeatButton;
        // pressCount is incremented before use, so the first run passes 1 to repeatDelayMs, the
        // next run passes 2, and so on.
        int count = ++button.pressCount;
        // Reschedules itself with a delay that depends on how often it has repeated.
        button.postDelayed(this, panel.params.repeatDelayMs(count));
    }
}
