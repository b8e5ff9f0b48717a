package app.action;

/** Retries loading the voice model. */
public final class RetryAction implements Action {
    public static final RetryAction INSTANCE = new RetryAction();

    private RetryAction() {
    }
}
