/*
 * Carries one digit key of a nine-key pad as an action, together with the touch data of the press,
 * which may be null.
 */
package app.action;

/**
 * 九宫格数字键动作：digit 为按下的数字，touch 为可空的触点信息。
 */
public final class T9Key
        implements app.action.Action {
    public final char digit;
    public final app.action.Touch touch;

    public T9Key(char digit, app.action.Touch touch) {
        this.digit = digit;
        this.touch = touch;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof T9Key)) return false;
        T9Key that = (T9Key) o;
        if (this.digit != that.digit) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.touch, that.touch)) return false;
        return true;
    }

    @Override public int hashCode() {
        int result = Character.hashCode(this.digit);
        // A null touch adds 0, so T9Key('2', null) hashes to 31 * 50 = 1550, because '2' has char
        // code 50.
        result = 31 * result + (this.touch == null ? 0 : this.touch.hashCode());
        return result;
    }

    @Override public String toString() {
        return "T9Key(digit=" + this.digit + ", touch=" + this.touch + ")";
    }
}
