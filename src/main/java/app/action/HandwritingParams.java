/*
 * Immutable bundle of seven numeric settings: two dp or float sizes, a fade factor, two
 * millisecond durations, a reclaim limit and a candidate count. It only stores values. equals
 * compares every field, and hashCode folds them in the same order, so equal bundles hash alike.
 */
package app.action;

import app.bridge.HashUtils;

public final class HandwritingParams {
    public final int startDp;
    public final long pauseMs;
    public final long reclaimMs;
    public final int reclaimMax;
    public final float inkWidthDp;
    public final float keyFade;
    public final int candidates;
    public HandwritingParams(int startDp, long pauseMs, long reclaimMs, int reclaimMax,
            float inkWidthDp, float keyFade, int candidates) {
        this.startDp = startDp;
        this.pauseMs = pauseMs;
        this.reclaimMs = reclaimMs;
        this.reclaimMax = reclaimMax;
        this.inkWidthDp = inkWidthDp;
        this.keyFade = keyFade;
        this.candidates = candidates;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HandwritingParams)) {
            return false;
        }
        HandwritingParams rhs = (HandwritingParams) obj;
        if (startDp != rhs.startDp) {
            return false;
        }
        if (pauseMs != rhs.pauseMs) {
            return false;
        }
        if (reclaimMs != rhs.reclaimMs) {
            return false;
        }
        if (reclaimMax != rhs.reclaimMax) {
            return false;
        }
        // Float.compare, unlike !=, treats NaN as equal to NaN and 0.0f as different from -0.0f.
        // This matches float hashing by bit pattern, so equals and hashCode agree.
        if (Float.compare(inkWidthDp, rhs.inkWidthDp) != 0) {
            return false;
        }
        if (Float.compare(keyFade, rhs.keyFade) != 0) {
            return false;
        }
        if (candidates != rhs.candidates) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(startDp) * 31;
        // The long and int helpers take the value first, while the float helper takes it last.
        // Keep that argument order when adding or moving fields.
        result = HashUtils.combineLongHash(pauseMs, result, 31);
        result = HashUtils.combineLongHash(reclaimMs, result, 31);
        result = HashUtils.combineIntHash(reclaimMax, result, 31);
        result = HashUtils.combineFloatHash(result, 31, inkWidthDp);
        result = HashUtils.combineFloatHash(result, 31, keyFade);
        // candidates ends the fold without a trailing multiply, the same way the other value
        // classes here finish.
        return Integer.hashCode(candidates) + result;
    }

    @Override
    public final String toString() {
        return "HandwritingParams(startDp="
                + startDp
                + ", pauseMs="
                + pauseMs
                + ", reclaimMs="
                + reclaimMs
                + ", reclaimMax="
                + reclaimMax
                + ", inkWidthDp="
                + inkWidthDp
                + ", keyFade="
                + keyFade
                + ", candidates="
                + candidates
                + ")";
    }
}
