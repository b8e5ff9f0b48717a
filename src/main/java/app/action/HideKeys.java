package app.action;

/** Hides the keyboard before leaving for another screen. */
public final class HideKeys implements Action {
    public static final HideKeys INSTANCE = new HideKeys();

    private HideKeys() {
    }
}
