/*
 * Holds a character, its touch action and a delay, all fixed at construction.
 */
package actions;

import app.action.Touch;

public final class KeyPress {
    public final char character;
    public final Touch action;
    public final long delay;

    public KeyPress(char character, Touch action, long delay) {
        this.character = character;
        this.action = action;
        this.delay = delay;
    }
}
