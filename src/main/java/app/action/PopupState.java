/*
 * Value type for a long-press popup: the owning key id, a raw list of candidate chars and the
 * selected index, compared field by field.
 */
package app.action;

import java.util.List;
import java.util.Objects;

/**
 * 长按浮层状态：所属键、候选字符与当前选中项。
 */
public final class PopupState {
    public final String keyId;
    public final List chars;
    /**
     * Plain int; nothing here checks it against the size of chars.
     */
    public final int selected;

    public PopupState(String keyId, List chars, int selected) {
        this.keyId = keyId;
        this.chars = chars;
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PopupState)) return false;
        PopupState other = (PopupState) o;
        if (!Objects.equals(keyId, other.keyId)) return false;
        if (!Objects.equals(chars, other.chars)) return false;
        return selected == other.selected;
    }

    @Override
    public int hashCode() {
        // keyId and chars are dereferenced here, so hashing needs both non-null, while equals
        // accepts null for them.
        int result = keyId.hashCode() * 31;
        result = (chars.hashCode() + result) * 31;
        return Integer.hashCode(selected) + result;
    }

    @Override
    public String toString() {
        return "PopupState(keyId=" + keyId + ", chars=" + chars + ", selected=" + selected + ")";
    }
}
