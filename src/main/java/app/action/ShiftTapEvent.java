package app.action;

/** Shift tap while composing: types a syllable separator. */
public final class ShiftTapEvent implements Action {
    public static final ShiftTapEvent INSTANCE = new ShiftTapEvent();

    private ShiftTapEvent() {
    }
}
