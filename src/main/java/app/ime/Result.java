/*
 * Immutable value of band, reserve, fromMemory flag and position, compared field by field with a
 * matching hash and a readable text form.
 */
package app.ime;

import app.bridge.HashUtils;

public final class Result {
    public final int band;
    public final int reserve;
    public final boolean fromMemory;
    public final int position;

    public Result(int band, int reserve, boolean fromMemory, int position) {
        this.band = band;
        this.reserve = reserve;
        this.fromMemory = fromMemory;
        this.position = position;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Result)) {
            return false;
        }
        Result o = (Result) other;
        if (this.band != o.band) {
            return false;
        }
        if (this.reserve != o.reserve) {
            return false;
        }
        if (this.fromMemory != o.fromMemory) {
            return false;
        }
        // All four fields must match, so two results that differ only in position are not equal.
        return this.position == o.position;
    }

    public final int hashCode() {
        int hash = Integer.hashCode(this.band) * 31;
        // The hash chains band, reserve, fromMemory and position with multiplier 31, using only
        // the fields equals compares, which keeps the two consistent.
        return Integer.hashCode(this.position) + (((((HashUtils.combineIntHash(this.reserve, hash, 31)) + Boolean.hashCode(this.fromMemory)) * 31)));
    }

    public final String toString() {
        return "Result(band=" + this.band + ", reserve=" + this.reserve + ", fromMemory=" + this.fromMemory + ", position=" + this.position + ")";
    }
}
