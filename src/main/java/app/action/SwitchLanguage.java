package app.action;

/** Toggles zh and en. */
public final class SwitchLanguage implements Action {
    public static final SwitchLanguage INSTANCE = new SwitchLanguage();

    private SwitchLanguage() {
    }
}
