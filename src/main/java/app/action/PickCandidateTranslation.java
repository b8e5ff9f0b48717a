/*
 * An action that picks a candidate translation by 0-based index within a numbered generation;
 * equality needs both the index and the generation to match, so equal indexes from different
 * generations stay distinct.
 */
package app.action;

/** Picks the candidate translation at [index] (0-based) of the given [generation]. */
public final class PickCandidateTranslation implements Action {
    public final int index;
    public final int generation;

    public PickCandidateTranslation(int index, int generation) {
        this.index = index;
        this.generation = generation;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PickCandidateTranslation)) return false;
        PickCandidateTranslation other = (PickCandidateTranslation) obj;
        if (this.index != other.index) return false;
        return this.generation == other.generation;
    }

    @Override
    public final int hashCode() {
        // Index 0 with generation 3 gives 0 * 31 + 3 = 3; index 1 with generation 3 gives 31 + 3 =
        // 34.
        return Integer.hashCode(this.index) * 31 + Integer.hashCode(this.generation);
    }

    @Override
    public final String toString() {
        return "PickCandidateTranslation(index=" + this.index + ", generation=" + this.generation + ")";
    }
}
