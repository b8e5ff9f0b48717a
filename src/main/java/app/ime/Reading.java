/*
 * Immutable value of four readings, where bar may be null. Equality, hash and text form cover all
 * four fields.
 */
package app.ime;

import app.bridge.HashUtils;
import kotlin.jvm.internal.Intrinsics;

public final class Reading {
    public final int lift;
    public final Integer bar;
    public final int caption;
    public final int appNav;

    public Reading(int lift, Integer bar, int caption, int appNav) {
        this.lift = lift;
        this.bar = bar;
        this.caption = caption;
        this.appNav = appNav;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Reading)) {
            return false;
        }
        Reading o = (Reading) other;
        if (this.lift != o.lift) {
            return false;
        }
        // The comparison is null-safe: two null bars compare equal, and a null never equals a
        // non-null value.
        if (!Intrinsics.areEqual(this.bar, o.bar)) {
            return false;
        }
        if (this.caption != o.caption) {
            return false;
        }
        return this.appNav == o.appNav;
    }

    public final int hashCode() {
        int hash = Integer.hashCode(this.lift) * 31;
        Integer barReadingHeightPx = this.bar;
        // The hash chains lift, bar, caption and appNav with multiplier 31, and a null bar counts
        // as 0, so equal values always get equal hashes.
        return Integer.hashCode(this.appNav) + ((HashUtils.combineIntHash(this.caption, (hash + (barReadingHeightPx == null ? 0 : barReadingHeightPx.hashCode())) * 31, 31)));
    }

    public final String toString() {
        return "Reading(lift=" + this.lift + ", bar=" + this.bar + ", caption=" + this.caption + ", appNav=" + this.appNav + ")";
    }
}
