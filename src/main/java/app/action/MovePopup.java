/*
 * An immutable action carrying the popup index to select; it is compared and hashed by that int
 * alone.
 */
package app.action;

/** Moves the popup selection to [index]. */
public final class MovePopup implements Action {
    public final int index;

    public MovePopup(int index) {
        // No range check: any int, negative or past the popup's end, is stored as given.
        this.index = index;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MovePopup)) return false;
        MovePopup other = (MovePopup) obj;
        return index == other.index;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(index);
    }

    @Override
    public final String toString() {
        return "MovePopup(index=" + index + ")";
    }
}
