package app.action;

/** Restores the text cleared by EnterEvent. */
public final class TabEvent implements Action {
    public static final TabEvent INSTANCE = new TabEvent();

    private TabEvent() {
    }
}
