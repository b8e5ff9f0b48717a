package app.action;

/** Copies the whole field. */
public final class Unchanged implements Action {
    public static final Unchanged INSTANCE = new Unchanged();

    private Unchanged() {
    }
}
