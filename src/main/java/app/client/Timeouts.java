/*
 * Value object holding connect and read timeouts in milliseconds, with equality, hashing and a
 * readable toString. Two instances are equal only when both timeouts match.
 */
package app.client;

public final class Timeouts {
    public final int connectMs;
    public final int readMs;

    public Timeouts(int connectMs, int readMs) {
        this.connectMs = connectMs;
        this.readMs = readMs;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof Timeouts) && this.connectMs == ((Timeouts) obj).connectMs && this.readMs == ((Timeouts) obj).readMs;
        }
        return true;
    }

    public final int hashCode() {
        // Computes 31 times connectMs plus readMs, so (800, 800) hashes to 800*31+800 = 25600.
        return Integer.hashCode(this.readMs) + (Integer.hashCode(this.connectMs) * 31);
    }

    public final String toString() {
        return "Timeouts(connectMs=" + this.connectMs + ", readMs=" + this.readMs + ")";
    }
}
