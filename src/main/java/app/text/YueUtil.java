package app.text;

import kotlin.collections.ArrayDeque;

/**
 * Text the editor bridge keeps for undo: pending is the saved field text to put back (null for
 * none), history the pieces deleted before the cursor, the latest last.
 */
public final class YueUtil {
    public String pending;
    public final ArrayDeque history = new ArrayDeque();

    public final void clear() {
        this.pending = null;
        this.history.clear();
    }
}
