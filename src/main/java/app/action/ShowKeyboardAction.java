package app.action;

/** Closes the top panel and shows the keys again. */
public final class ShowKeyboardAction implements Action {
    public static final ShowKeyboardAction INSTANCE = new ShowKeyboardAction();

    private ShowKeyboardAction() {
    }
}
