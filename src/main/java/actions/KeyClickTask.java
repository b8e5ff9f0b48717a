package actions;

/**
 * Accessibility click on a key cell, posted so it runs after the accessibility call returns.
 * centerY picks the cell of a stacked key.
 */
public final class KeyClickTask implements Runnable {
    public final KeyboardView keyboard;
    public final int index;
    public final float centerY;

    public KeyClickTask(KeyboardView keyboard, int index, float centerY) {
        this.keyboard = keyboard;
        this.index = index;
        this.centerY = centerY;
    }

    @Override
    public final void run() {
        this.keyboard.clickKey(this.index, this.centerY);
    }
}
