/*
 * Immutable value holding one flag, privateMode, with equality, hash and text form all built from
 * that flag alone.
 */
package app.ime;

public final class FieldGates {
    public final boolean privateMode;

    public FieldGates(boolean privateMode) {
        this.privateMode = privateMode;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FieldGates)) {
            return false;
        }
        FieldGates o = (FieldGates) other;
        // Two instances are equal exactly when their flags match.
        return this.privateMode == o.privateMode;
    }

    public final int hashCode() {
        return Boolean.hashCode(this.privateMode);
    }

    public final String toString() {
        return "FieldGates(private=" + this.privateMode + ")";
    }
}
