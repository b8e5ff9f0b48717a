/*
 * Immutable record of one stall: when it started, how long it lasted, the app version and the
 * captured frames. A negative durationMillis marks a stall still open; StallFinisher later
 * replaces it through copy with the measured length, and formatEntry omits the duration while it
 * is negative. equals and hashCode cover all four fields.
 */
package app.ime;

import app.bridge.HashUtils;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class Stall {
    public final List frames;
    public final long timestamp;
    public final long durationMillis;
    public final String version;

    public Stall(long j, long j2, String str, List list) {
        Intrinsics.checkNotNullParameter(str, "version");
        this.timestamp = j;
        this.durationMillis = j2;
        this.version = str;
        this.frames = list;
    }

    /** Bit 2 of {@code i} keeps the old duration, bit 8 keeps the old frames. */
    public static Stall copy(Stall stall, long j, ArrayList arrayList, int i) {
        long j2 = stall.timestamp;
        // Example: StallFinisher passes mask 13 (8+4+1). Bit 2 is clear, so the new duration j is
        // used; bit 8 is set, so the old frames are kept and the null list is ignored. Timestamp
        // and version are always carried over.
        long j3 = (i & 2) != 0 ? stall.durationMillis : j;
        String str = stall.version;
        List list = (i & 8) != 0 ? stall.frames : arrayList;
        stall.getClass();
        Intrinsics.checkNotNullParameter(str, "version");
        return new Stall(j2, j3, str, list);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Stall)) {
            return false;
        }
        Stall stall = (Stall) obj;
        return this.timestamp == stall.timestamp && this.durationMillis == stall.durationMillis && Intrinsics.areEqual(this.version, stall.version) && Intrinsics.areEqual(this.frames, stall.frames);
    }

    public final int hashCode() {
        return this.frames.hashCode() + HashUtils.combineStringHash(HashUtils.combineLongHash(this.durationMillis, Long.hashCode(this.timestamp) * 31, 31), 31, this.version);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Stall(at=");
        sb.append(this.timestamp);
        sb.append(", took=");
        sb.append(this.durationMillis);
        sb.append(", version=");
        sb.append(this.version);
        sb.append(", frames=");
        sb.append(this.frames);
        sb.append(")");
        return sb.toString();
    }
}
