/*
 * Immutable box of four floats named cx, cy, width and height. It is compared and hashed field by
 * field in that order.
 */
package app.action;

import app.bridge.HashUtils;

public final class KeyBox {
    public final float cx;
    public final float cy;
    public final float width;
    public final float height;
    public KeyBox(float cx, float cy, float width, float height) {
        this.cx = cx;
        this.cy = cy;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyBox)) {
            return false;
        }
        KeyBox rhs = (KeyBox) obj;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which matches
        // Float.hashCode. Boxes that are equal here therefore hash equally.
        if (Float.compare(cx, rhs.cx) != 0) {
            return false;
        }
        if (Float.compare(cy, rhs.cy) != 0) {
            return false;
        }
        if (Float.compare(width, rhs.width) != 0) {
            return false;
        }
        if (Float.compare(height, rhs.height) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = Float.hashCode(cx) * 31;
        // combineFloatHash takes the running hash and the multiplier first and the float last.
        // Keep that order when changing the fold.
        result = HashUtils.combineFloatHash(result, 31, cy);
        result = HashUtils.combineFloatHash(result, 31, width);
        // height ends the fold without a trailing multiply.
        return Float.hashCode(height) + result;
    }

    @Override
    public final String toString() {
        return "KeyBox(cx="
                + cx
                + ", cy="
                + cy
                + ", width="
                + width
                + ", height="
                + height
                + ")";
    }
}
