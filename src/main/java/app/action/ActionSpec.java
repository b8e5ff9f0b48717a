package app.action;

/** Dismisses the word card. */
public final class ActionSpec implements Action {
    public static final ActionSpec INSTANCE = new ActionSpec();

    private ActionSpec() {
    }
}
