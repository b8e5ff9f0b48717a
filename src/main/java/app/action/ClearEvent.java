package app.action;

/** Closes the long-press popup without a choice. */
public final class ClearEvent implements Action {
    public static final ClearEvent INSTANCE = new ClearEvent();

    private ClearEvent() {
    }
}
