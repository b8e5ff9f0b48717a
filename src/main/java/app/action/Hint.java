/*
 * Immutable hint that holds a required text plus an optional action, action label, dots text and
 * cover flag. The masked constructor forwards to the full one. It nulls action or label according
 * to the mask and always passes null dots and a false cover. equals and hashCode cover all five
 * fields, with nulls equal to each other and hashed as 0.
 */
package app.action;

import kotlin.jvm.internal.Intrinsics;

public final class Hint {
    public final String text;
    public final Action action;
    public final String actionLabel;
    public final String dots;
    public final boolean cover;

    // Bits 2 and 4 of mask drop action and actionLabel; dots and cover always take their defaults.
    public Hint(String text, Action action, String actionLabel, int mask) {
        // For example, mask 2 keeps actionLabel but drops action, mask 6 leaves only text, and
        // mask 0 keeps both action and actionLabel.
        this(text, (mask & 2) != 0 ? null : action, (mask & 4) != 0 ? null : actionLabel, null, false);
    }

    public Hint(String text, Action action, String actionLabel, String dots,
            boolean cover) {
        // Only text is checked, so action, actionLabel and dots may all be null.
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
        this.action = action;
        this.actionLabel = actionLabel;
        this.dots = dots;
        this.cover = cover;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Hint)) {
            return false;
        }
        Hint rhs = (Hint) obj;
        if (!Intrinsics.areEqual(text, rhs.text)) {
            return false;
        }
        if (!Intrinsics.areEqual(action, rhs.action)) {
            return false;
        }
        if (!Intrinsics.areEqual(actionLabel, rhs.actionLabel)) {
            return false;
        }
        if (!Intrinsics.areEqual(dots, rhs.dots)) {
            return false;
        }
        if (cover != rhs.cover) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = text.hashCode() * 31;
        Action actionValue = action;
        result = (result + (actionValue == null ? 0 : actionValue.hashCode())) * 31;
        String label = actionLabel;
        result = (result + (label == null ? 0 : label.hashCode())) * 31;
        String dotsValue = dots;
        // cover is added last without a trailing multiply, which keeps the field order of equals.
        return Boolean.hashCode(cover)
                + ((result + (dotsValue != null ? dotsValue.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        return "Hint(text="
                + text
                + ", action="
                + action
                + ", actionLabel="
                + actionLabel
                + ", dots="
                + dots
                + ", cover="
                + cover
                + ")";
    }
}
