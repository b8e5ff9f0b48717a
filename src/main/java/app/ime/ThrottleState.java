/*
 * Timing state for cross-thread use: a volatile deadline and a volatile flag, plus a lock object.
 */
package app.ime;

public final class ThrottleState {
    public long lastTime;
    public volatile long deadline = 0;
    public volatile boolean active = false;
    public final Object lock = new Object();
}
