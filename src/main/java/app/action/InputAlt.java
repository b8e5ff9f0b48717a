/*
 * An immutable action holding the text to insert; equals and hashCode both use only that text, so
 * two actions with equal strings are interchangeable as keys.
 */
package app.action;

import kotlin.jvm.internal.Intrinsics;

/** Inserts [text] as one piece. */
public final class InputAlt implements Action {
    public final String text;

    public InputAlt(String text) {
        // A null text throws here, which lets hashCode call text.hashCode() without a guard.
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof InputAlt)) return false;
        InputAlt other = (InputAlt) obj;
        return Intrinsics.areEqual(text, other.text);
    }

    @Override
    public final int hashCode() {
        return text.hashCode();
    }

    @Override
    public final String toString() {
        return "InputAlt(text=" + text + ")";
    }
}
