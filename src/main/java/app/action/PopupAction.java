package app.action;

/** Resets the active language's composition. */
public final class PopupAction implements Action {
    public static final PopupAction INSTANCE = new PopupAction();

    private PopupAction() {
    }
}
