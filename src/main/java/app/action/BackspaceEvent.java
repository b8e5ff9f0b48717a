package app.action;

/** Undoes the last delete. */
public final class BackspaceEvent implements Action {
    public static final BackspaceEvent INSTANCE = new BackspaceEvent();

    private BackspaceEvent() {
    }
}
