/*
 * Value object holding leftover composing text together with the package, field id and input type
 * it came from. equals compares all four fields and hashCode mixes the same four, so equal
 * instances hash alike. packageName may be null and then contributes 0 to the hash, while text
 * must not be null.
 */
package app.ime;

import app.bridge.HashUtils;
import kotlin.jvm.internal.Intrinsics;

public final class ComposingLeftover {
    public final int fieldId;
    public final int inputType;
    public final String packageName;
    public final String text;

    public ComposingLeftover(int i, int i2, String str, String str2) {
        // A null text is rejected up front; hashCode calls text.hashCode() without a null check.
        Intrinsics.checkNotNullParameter(str, "text");
        this.text = str;
        this.packageName = str2;
        this.fieldId = i;
        this.inputType = i2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ComposingLeftover)) {
            return false;
        }
        ComposingLeftover composingLeftover = (ComposingLeftover) obj;
        return Intrinsics.areEqual(this.text, composingLeftover.text) && Intrinsics.areEqual(this.packageName, composingLeftover.packageName) && this.fieldId == composingLeftover.fieldId && this.inputType == composingLeftover.inputType;
    }

    public final int hashCode() {
        int iHashCode = this.text.hashCode() * 31;
        String str = this.packageName;
        return Integer.hashCode(this.inputType) + HashUtils.combineIntHash(this.fieldId, (iHashCode + (str == null ? 0 : str.hashCode())) * 31, 31);
    }

    public final String toString() {
        return "ComposingLeftover(text=" + this.text + ", pkg=" + this.packageName + ", fieldId=" + this.fieldId + ", inputType=" + this.inputType + ")";
    }
}
