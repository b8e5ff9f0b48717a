/*
 * A double-pinyin keymap value: an id plus three insertion-ordered maps for initials, finals and
 * zero-initial syllables. Equality and hash use the id and all three maps; map equality compares
 * entries and ignores insertion order, so tables with the same entries built in another order are
 * equal.
 */
package app.action;

import java.util.LinkedHashMap;
import kotlin.jvm.internal.Intrinsics;

/**
 * A 双拼 (double-pinyin) keymap with its [initials], [finals] and [zeroInitial]
 * tables.
 */
public final class ShuangpinTable {
    public final String id;
    public final LinkedHashMap initials;
    public final LinkedHashMap finals;
    public final LinkedHashMap zeroInitial;

    public ShuangpinTable(String id, LinkedHashMap initials, LinkedHashMap finals, LinkedHashMap zeroInitial) {
        // Only id is null-checked; equals and hashCode call methods on the three maps directly, so
        // they must be non-null.
        Intrinsics.checkNotNullParameter(id, "id");
        this.id = id;
        this.initials = initials;
        this.finals = finals;
        this.zeroInitial = zeroInitial;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ShuangpinTable)) return false;
        ShuangpinTable other = (ShuangpinTable) obj;
        if (!Intrinsics.areEqual(id, other.id)) return false;
        if (!initials.equals(other.initials)) return false;
        if (!finals.equals(other.finals)) return false;
        return zeroInitial.equals(other.zeroInitial);
    }

    @Override
    public final int hashCode() {
        int result = id.hashCode();
        // A map's hashCode is the sum of its entry hashes, so it also ignores insertion order and
        // stays consistent with equals.
        result = result * 31 + initials.hashCode();
        result = result * 31 + finals.hashCode();
        return result * 31 + zeroInitial.hashCode();
    }

    @Override
    public final String toString() {
        return "ShuangpinTable(id=" + id + ", initials=" + initials + ", finals=" + finals + ", zeroInitial=" + zeroInitial + ")";
    }
}
