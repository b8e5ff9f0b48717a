/*
 * Carries the name of a slot to switch to as an action.
 */
package app.action;

public final class SwitchSlot
        implements app.action.Action {
    public final String slot;

    public SwitchSlot(String slot) {
        this.slot = slot;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SwitchSlot)) return false;
        SwitchSlot that = (SwitchSlot) o;
        // slot is not null-checked in the constructor; equals copes with a null slot through
        // areEqual, but hashCode throws NullPointerException for it.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.slot, that.slot)) return false;
        return true;
    }

    @Override public int hashCode() {
        return this.slot.hashCode();
    }

    @Override public String toString() {
        return "SwitchSlot(slot=" + this.slot + ")";
    }
}
