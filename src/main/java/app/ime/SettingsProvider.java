/*
 * Runs a stored preference change when invoked. a() writes enable under "handwriting" whatever
 * kind holds.
 */
package app.ime;

/** Kind 0 stores the handwriting switch. */
public final class SettingsProvider implements C.a_2 {
    public final SettingsStore settings;
    public final boolean enable;
    public final int kind;

    public SettingsProvider(SettingsStore settings, boolean enable, int kind) {
        this.settings = settings;
        this.enable = enable;
        this.kind = kind;
    }

    @Override
    public final Object a() {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        settings.prefs.edit().putBoolean("handwriting", enable).apply();
        return kotlin.Unit.INSTANCE;
    }
}
