/*
 * Value type pairing entered text with an optional Touch; equality covers both fields and
 * tolerates null in either one.
 */
package app.action;

import java.util.Objects;

/**
 * 文本输入，附带可选的触摸信息。
 */
public final class Input implements Action {
    public final String text;
    public final Touch touch;  // 可为 null

    public Input(String text, Touch touch) {
        this.text = text;
        this.touch = touch;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Input)) return false;
        Input other = (Input) o;
        if (!Objects.equals(text, other.text)) return false;
        return Objects.equals(touch, other.touch);
    }

    @Override
    public int hashCode() {
        int result = text.hashCode() * 31;
        // A null touch adds 0, but text is dereferenced above, so hashing needs non-null text even
        // though equals accepts it.
        return result + (touch == null ? 0 : touch.hashCode());
    }

    @Override
    public String toString() {
        return "Input(text=" + text + ", touch=" + touch + ")";
    }
}
