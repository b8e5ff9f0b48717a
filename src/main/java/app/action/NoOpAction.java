package app.action;

/** Voice key released: handed to the controller's capsListener. */
public final class NoOpAction implements Action {
    public static final NoOpAction INSTANCE = new NoOpAction();

    private NoOpAction() {
    }
}
