/*
 * An immutable action holding an int character count for a cursor move; equality and hash depend
 * on that one value, so two moves by the same count are interchangeable.
 */
package app.action;

/** Moves the cursor by [chars] characters. */
public final class MoveCursor implements Action {
    public final int chars;

    public MoveCursor(int chars) {
        this.chars = chars;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MoveCursor)) return false;
        MoveCursor other = (MoveCursor) obj;
        return chars == other.chars;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the value itself, so MoveCursor(3) hashes to 3 and
        // MoveCursor(-1) to -1.
        return Integer.hashCode(chars);
    }

    @Override
    public final String toString() {
        return "MoveCursor(chars=" + chars + ")";
    }
}
