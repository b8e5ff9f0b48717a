/*
 * Carries text to be spoken and its language as an action. The constructor's Kotlin checks throw
 * on a null for either field, which lets equals and hashCode use both fields without null guards.
 */
package app.action;

/**
 * 朗读动作：text 为要朗读的文本，language 为语言。
 */
public final class Speak
        implements app.action.Action {
    public final String text;
    public final String language;

    public Speak(String text, String language) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "text");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(language, "language");
        this.text = text;
        this.language = language;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Speak)) return false;
        Speak that = (Speak) o;
        // Both sides are already non-null, so areEqual acts as plain case-sensitive String
        // equality; "en" and "EN" give unequal actions.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.text, that.text)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.language, that.language)) return false;
        return true;
    }

    @Override public int hashCode() {
        int result = this.text.hashCode();
        result = 31 * result + this.language.hashCode();
        return result;
    }

    @Override public String toString() {
        return "Speak(text=" + this.text + ", language=" + this.language + ")";
    }
}
