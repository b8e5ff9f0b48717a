package app.action;

/** Three-state lock: [OFF], [ONCE] or [LOCKED]. */
public enum LockState {
    /**
     * Declaration order sets each constant's ordinal.
     */
    OFF,
    ONCE,
    LOCKED;
}
