package app.action;

/** Asks the active panel for more candidates. */
public final class LoadMoreAction implements Action {
    public static final LoadMoreAction INSTANCE = new LoadMoreAction();

    private LoadMoreAction() {
    }
}
