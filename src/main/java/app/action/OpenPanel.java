/*
 * An immutable action naming the overlay panel to open; equality and hash come only from that
 * panel string.
 */
package app.action;

import kotlin.jvm.internal.Intrinsics;

/** Opens the keyboard's overlay [panel]. */
public final class OpenPanel implements Action {
    public final String panel;

    public OpenPanel(String panel) {
        this.panel = panel;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof OpenPanel)) return false;
        OpenPanel other = (OpenPanel) obj;
        // Intrinsics.areEqual is a null-tolerant equals, so two null panels compare equal.
        return Intrinsics.areEqual(panel, other.panel);
    }

    @Override
    public final int hashCode() {
        return panel.hashCode();
    }

    @Override
    public final String toString() {
        return "OpenPanel(panel=" + panel + ")";
    }
}
