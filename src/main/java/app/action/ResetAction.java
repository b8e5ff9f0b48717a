package app.action;

/** Enter (or the editor action). */
public final class ResetAction implements Action {
    public static final ResetAction INSTANCE = new ResetAction();

    private ResetAction() {
    }
}
