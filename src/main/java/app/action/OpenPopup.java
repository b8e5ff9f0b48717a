/*
 * An action that opens the popup of one key, carrying the key id and the list of characters the
 * popup offers; both fields take part in equals and hashCode.
 */
package app.action;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * Opens the popup for the key [keyId] with its [chars].
 */
public final class OpenPopup implements Action {
    public final String keyId;
    public final List chars;

    public OpenPopup(String keyId, List chars) {
        // Only keyId is null-checked; chars is kept as the same list object the caller passed.
        Intrinsics.checkNotNullParameter(keyId, "keyId");
        this.keyId = keyId;
        this.chars = chars;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof OpenPopup)) return false;
        OpenPopup other = (OpenPopup) obj;
        if (!Intrinsics.areEqual(this.keyId, other.keyId)) return false;
        if (!Intrinsics.areEqual(this.chars, other.chars)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int result = this.keyId.hashCode();
        // Computes keyId.hashCode() * 31 + chars.hashCode(); a list hash depends on element order,
        // so the same characters in another order give a different action.
        return result * 31 + this.chars.hashCode();
    }

    @Override
    public final String toString() {
        return "OpenPopup(keyId=" + this.keyId + ", chars=" + this.chars + ")";
    }
}
