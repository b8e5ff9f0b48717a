/*
 * Wraps a target Shift lock state in an action; equality compares the enum constant by identity.
 */
package app.action;

/**
 * 显式设置 Shift 状态。
 */
public final class SetShift
        implements app.action.Action {
    public final app.action.LockState state;

    public SetShift(app.action.LockState state) {
        this.state = state;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SetShift)) return false;
        SetShift that = (SetShift) o;
        if (this.state != that.state) return false;
        return true;
    }

    @Override public int hashCode() {
        // state is not null-checked in the constructor, so a null state is stored, but hashCode
        // then throws NullPointerException.
        return this.state.hashCode();
    }

    @Override public String toString() {
        return "SetShift(state=" + this.state + ")";
    }
}
