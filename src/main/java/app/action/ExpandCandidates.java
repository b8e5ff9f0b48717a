/*
 * Immutable action that holds one expanded flag. Two instances are equal exactly when their flags
 * match.
 */
package app.action;

public final class ExpandCandidates implements Action {
    public final boolean expanded;
    public ExpandCandidates(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ExpandCandidates)) {
            return false;
        }
        ExpandCandidates rhs = (ExpandCandidates) obj;
        if (expanded != rhs.expanded) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, which stays consistent with
        // equals.
        return Boolean.hashCode(expanded);
    }

    @Override
    public final String toString() {
        return "ExpandCandidates(expanded=" + expanded + ")";
    }
}
