/*
 * A stroke held as an ordered list of points, compared and hashed by that list.
 */
package app.action;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/** A stroke made of its [points]. */
public final class Stroke {
    public final List points;

    public Stroke(List points) {
        this.points = points;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Stroke)) return false;
        Stroke other = (Stroke) obj;
        return Intrinsics.areEqual(points, other.points);
    }

    @Override
    public final int hashCode() {
        // A list hash is order-sensitive, so the same points in reverse order make a different
        // stroke.
        return points.hashCode();
    }

    @Override
    public final String toString() {
        return "Stroke(points=" + points + ")";
    }
}
