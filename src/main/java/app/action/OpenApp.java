/*
 * An immutable action naming the route of the in-keyboard app screen to open, compared and hashed
 * by that route string alone.
 */
package app.action;

import kotlin.jvm.internal.Intrinsics;

/** Opens the in-keyboard app screen for [route]. */
public final class OpenApp implements Action {
    public final String route;

    public OpenApp(String route) {
        this.route = route;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof OpenApp)) return false;
        // Intrinsics.areEqual compares with equals and also treats two nulls as equal.
        if (!Intrinsics.areEqual(this.route, ((OpenApp) other).route)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return this.route.hashCode();
    }

    @Override
    public final String toString() {
        return "OpenApp(route=" + this.route + ")";
    }
}
