package app.ime.input;

/** State kept by the Chinese engine beside its other fields; it holds nothing yet. */
public final class StateHolder {
}
