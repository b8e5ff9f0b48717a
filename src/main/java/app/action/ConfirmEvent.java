package app.action;

/** Types the option chosen in the long-press popup. */
public final class ConfirmEvent implements Action {
    public static final ConfirmEvent INSTANCE = new ConfirmEvent();

    private ConfirmEvent() {
    }
}
