/*
 * Value type marking the start of a handwriting stroke that carries only a long timestamp; two
 * instances are equal exactly when their timestamps match.
 */
package app.action;

/** 手写笔画开始。 */
public final class InkStart implements Action {
    public final long at;

    public InkStart(long at) {
        this.at = at;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InkStart)) return false;
        InkStart other = (InkStart) o;
        return at == other.at;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(at);
    }

    @Override
    public String toString() {
        return "InkStart(at=" + at + ")";
    }
}
