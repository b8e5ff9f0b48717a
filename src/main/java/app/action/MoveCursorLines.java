/*
 * An immutable action holding an int line count for a cursor move; equality and hash use only that
 * count, so moves by the same number of lines compare equal.
 */
package app.action;

/** Moves the cursor by [lines] lines. */
public final class MoveCursorLines implements Action {
    public final int lines;

    public MoveCursorLines(int lines) {
        this.lines = lines;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MoveCursorLines)) return false;
        MoveCursorLines other = (MoveCursorLines) obj;
        return lines == other.lines;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode gives the value unchanged, e.g. MoveCursorLines(-2) hashes to -2.
        return Integer.hashCode(lines);
    }

    @Override
    public final String toString() {
        return "MoveCursorLines(lines=" + lines + ")";
    }
}
