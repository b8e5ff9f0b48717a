/*
 * An action that picks a reading by 0-based index within a numbered generation; two picks are
 * equal only when both index and generation match, so stale and current picks never compare equal.
 */
package app.action;

/** Picks the reading at [index] (0-based) of the given [generation]. */
public final class PickReading implements Action {
    public final int index;
    public final int generation;

    public PickReading(int index, int generation) {
        this.index = index;
        this.generation = generation;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PickReading)) return false;
        PickReading other = (PickReading) obj;
        if (this.index != other.index) return false;
        return this.generation == other.generation;
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(this.index);
        // For index 4 and generation 1 this gives 4 * 31 + 1 = 125.
        return result * 31 + Integer.hashCode(this.generation);
    }

    @Override
    public final String toString() {
        return "PickReading(index=" + this.index + ", generation=" + this.generation + ")";
    }
}
