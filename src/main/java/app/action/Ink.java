/*
 * Value type for one handwriting stroke: a Stroke, a raw list of dots and a long timestamp,
 * compared field by field.
 */
package app.action;

import java.util.List;
import java.util.Objects;

/** 手写笔画输入。 */
public final class Ink implements Action {
    public final Stroke stroke;
    /**
     * Raw List, so the element type is unchecked.
     */
    public final List dots;
    public final long at;

    public Ink(Stroke stroke, List dots, long at) {
        this.stroke = stroke;
        this.dots = dots;
        this.at = at;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Ink)) return false;
        Ink other = (Ink) o;
        if (!Objects.equals(stroke, other.stroke)) return false;
        if (!Objects.equals(dots, other.dots)) return false;
        return at == other.at;
    }

    @Override
    public int hashCode() {
        // Hashes stroke.points rather than the Stroke itself; stroke and dots must be non-null
        // here, although equals accepts null for both.
        int result = stroke.points.hashCode() * 31;
        result = (dots.hashCode() + result) * 31;
        return Long.hashCode(at) + result;
    }

    @Override
    public String toString() {
        return "Ink(stroke=" + stroke + ", dots=" + dots + ", at=" + at + ")";
    }
}
