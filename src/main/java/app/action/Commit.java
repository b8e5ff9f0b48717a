/*
 * Immutable action that carries one text. Construction rejects a null text through the Kotlin null
 * check, and equality, hash and string form depend on that text alone.
 */
package app.action;

import kotlin.jvm.internal.Intrinsics;

public final class Commit implements Action {
    public final String text;
    public Commit(String text) {
        // Throws at construction on null, so equals and hashCode below can use text without their
        // own null guard.
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Commit)) {
            return false;
        }
        Commit rhs = (Commit) obj;
        if (!Intrinsics.areEqual(text, rhs.text)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return text.hashCode();
    }

    @Override
    public final String toString() {
        return "Commit(text=" + text + ")";
    }
}
