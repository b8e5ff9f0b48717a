/*
 * Immutable record of one key press: a required key id and label, an argument map of any values,
 * and an optional touch. getArg reads one string argument from that map. equals and hashCode cover
 * all four fields in the same order.
 */
package app.action;

import app.bridge.HashUtils;
import kotlin.jvm.internal.Intrinsics;
import java.util.Map;

public final class KeyPress {
    public final String keyId;
    public final String label;
    public final Map args;
    public final Touch touch;
    public KeyPress(String keyId, String label, Map args, Touch touch) {
        Intrinsics.checkNotNullParameter(keyId, "keyId");
        Intrinsics.checkNotNullParameter(label, "label");
        this.keyId = keyId;
        this.label = label;
        // args is stored as given with no null check. getArg and hashCode both read it directly.
        this.args = args;
        this.touch = touch;
    }

    public final String getArg(String key) {
        // A missing key and a non-String value both give null. For example, args {"mode": 2} gives
        // null for "mode", and {"mode": "x"} gives "x".
        Object value = args.get(key);
        return value instanceof String ? (String) value : null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyPress)) {
            return false;
        }
        KeyPress rhs = (KeyPress) obj;
        if (!Intrinsics.areEqual(keyId, rhs.keyId)) {
            return false;
        }
        if (!Intrinsics.areEqual(label, rhs.label)) {
            return false;
        }
        if (!Intrinsics.areEqual(args, rhs.args)) {
            return false;
        }
        if (!Intrinsics.areEqual(touch, rhs.touch)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = keyId.hashCode() * 31;
        // combineStringHash takes the running hash and the multiplier first and the label last.
        // The map hash then depends on the map's own hashCode.
        result = HashUtils.combineStringHash(result, 31, label);
        result = (result + args.hashCode()) * 31;
        Touch touchValue = touch;
        // touch may be null and then adds 0, the same way areEqual in equals lets two null touches
        // match.
        return result + (touchValue == null ? 0 : touchValue.hashCode());
    }

    @Override
    public final String toString() {
        return "KeyPress(keyId="
                + keyId
                + ", label="
                + label
                + ", args="
                + args
                + ", touch="
                + touch
                + ")";
    }
}
