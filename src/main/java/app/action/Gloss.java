/*
 * Immutable gloss made of a required text, an optional part of speech, a cloud flag and a required
 * full text. The only constructor takes a mask, so cloud is never passed in directly: it is true
 * unless bit 4 is set. equals and hashCode cover all four fields.
 */
package app.action;

import kotlin.jvm.internal.Intrinsics;

public final class Gloss {
    public final String text;
    public final PartOfSpeech pos;
    public final boolean cloud;
    public final String full;

    // Bit 8 of mask makes full default to text; bit 4 clears cloud.
    public Gloss(String text, PartOfSpeech pos, String full, int mask) {
        // This is applied before the null checks, so with bit 8 set a null full argument is
        // accepted. For example, mask 12 gives full = text and cloud = false, and mask 0 keeps
        // full and sets cloud true.
        if ((mask & 8) != 0) {
            full = text;
        }
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(full, "full");
        boolean cloud = (mask & 4) == 0;
        this.text = text;
        this.pos = pos;
        this.cloud = cloud;
        this.full = full;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Gloss)) {
            return false;
        }
        Gloss rhs = (Gloss) obj;
        if (!Intrinsics.areEqual(text, rhs.text)) {
            return false;
        }
        if (pos != rhs.pos) {
            return false;
        }
        if (cloud != rhs.cloud) {
            return false;
        }
        if (!Intrinsics.areEqual(full, rhs.full)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = text.hashCode() * 31;
        // pos may be null and then hashes as 0. An enum pos uses an identity hash, so values can
        // differ between runs. text and full are non-null through the constructor checks.
        PartOfSpeech partOfSpeech = pos;
        result = (result + (partOfSpeech == null ? 0 : partOfSpeech.hashCode())) * 31;
        return full.hashCode() + ((Boolean.hashCode(cloud) + result) * 31);
    }

    @Override
    public final String toString() {
        return "Gloss(text=" + text + ", pos=" + pos + ", cloud=" + cloud + ", full=" + full + ")";
    }
}
