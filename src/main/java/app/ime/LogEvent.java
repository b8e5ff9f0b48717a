/*
 * Immutable record of one logged event: a timestamp, version, category, count and message.
 * Equality and hashing use all five fields.
 */
package app.ime;

import app.bridge.HashUtils;
import kotlin.jvm.internal.Intrinsics;

public final class LogEvent {
    public final long at;
    public final String version;
    public final String category;
    public final int count;
    public final String message;

    public LogEvent(long at, String version, String category, int count, String message) {
        this.at = at;
        this.version = version;
        this.category = category;
        this.count = count;
        this.message = message;
    }

    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LogEvent other)) return false;
        if (at != other.at) return false;
        if (!Intrinsics.areEqual(version, other.version)) return false;
        if (!Intrinsics.areEqual(category, other.category)) return false;
        if (count != other.count) return false;
        if (!Intrinsics.areEqual(message, other.message)) return false;
        return true;
    }

    public final int hashCode() {
        // Folds at, version and category into the hash through HashUtils, then folds in count, and
        // adds the message hash last.
        int result = HashUtils.combineStringHash(HashUtils.combineStringHash(Long.hashCode(at) * 31, 31, version), 31, category);
        result = HashUtils.combineIntHash(count, result, 31);
        // message must be non-null here, or hashCode throws NullPointerException.
        return message.hashCode() + result;
    }

    public final String toString() {
        // The printed name is Event, not LogEvent.
        return "Event(at=" + at + ", version=" + version + ", category=" + category + ", count=" + count + ", message=" + message + ")";
    }
}
