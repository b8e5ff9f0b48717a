/*
 * Carries a whole-text replacement as an action: the new text, which must be non-null, and an
 * optional expected value. equals treats two null expected values as equal, and hashCode counts a
 * null expected as 0, so the two stay consistent.
 */
package app.action;

/**
 * 全量替换动作：text 为替换后的正文，expected 可为空。
 */
public final class ReplaceAll
        implements app.action.Action {
    public final String text;
    public final String expected;

    public ReplaceAll(String text, String expected) {
        // Kotlin's null check throws at construction when text is null; expected is not checked.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
        this.expected = expected;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReplaceAll)) return false;
        ReplaceAll that = (ReplaceAll) o;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.text, that.text)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.expected, that.expected)) return false;
        return true;
    }

    @Override public int hashCode() {
        int result = this.text.hashCode();
        result = 31 * result + (this.expected == null ? 0 : this.expected.hashCode());
        return result;
    }

    @Override public String toString() {
        return "ReplaceAll(text=" + this.text + ", expected=" + this.expected + ")";
    }
}
