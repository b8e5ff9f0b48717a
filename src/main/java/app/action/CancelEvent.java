package app.action;

/** Cancels voice input: handed to the controller's symbolListener. */
public final class CancelEvent implements Action {
    public static final CancelEvent INSTANCE = new CancelEvent();

    private CancelEvent() {
    }
}
