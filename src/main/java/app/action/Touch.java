/*
 * A touch point held as two float coordinates, with equality and hash built so that they agree
 * with each other.
 */
package app.action;

/** A touch at ([x], [y]). */
public final class Touch {
    public final float x;
    public final float y;

    public Touch(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Touch)) return false;
        Touch other = (Touch) obj;
        // Float.compare is used instead of ==, so NaN equals NaN and 0.0f differs from -0.0f.
        if (Float.compare(this.x, other.x) != 0) return false;
        return Float.compare(this.y, other.y) == 0;
    }

    @Override
    public final int hashCode() {
        int result = Float.hashCode(this.x);
        return result * 31 + Float.hashCode(this.y);
    }

    @Override
    public final String toString() {
        return "Touch(x=" + this.x + ", y=" + this.y + ")";
    }
}
