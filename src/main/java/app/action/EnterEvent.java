package app.action;

/** Clears the field, keeping the text for a restore. */
public final class EnterEvent implements Action {
    public static final EnterEvent INSTANCE = new EnterEvent();

    private EnterEvent() {
    }
}
