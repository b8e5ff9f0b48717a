/*
 * An action that picks a candidate by 0-based index within a numbered generation; two picks are
 * equal only when both index and generation match, so the same index from another generation is a
 * different action.
 */
package app.action;

/** Picks the candidate at [index] (0-based) of the given [generation]. */
public final class PickCandidate implements Action {
    public final int index;
    public final int generation;

    public PickCandidate(int index, int generation) {
        this.index = index;
        this.generation = generation;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PickCandidate)) return false;
        PickCandidate other = (PickCandidate) obj;
        if (this.index != other.index) return false;
        return this.generation == other.generation;
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(this.index);
        // For index 2 and generation 5 this gives 2 * 31 + 5 = 67.
        return result * 31 + Integer.hashCode(this.generation);
    }

    @Override
    public final String toString() {
        return "PickCandidate(index=" + this.index + ", generation=" + this.generation + ")";
    }
}
