package app.bridge;

import app.action.InputConnector;
import kotlin.jvm.internal.Intrinsics;

/**
 * Every action is ignored, every query returns false and every label is "". Text parameters are
 * still null-checked, so null throws.
 */
public final class NoopInputListener implements InputConnector {
    @Override
    public final void commit() {
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final String getLabel(int i) {
        return "";
    }

    @Override
    public final void reset() {
    }

    @Override
    public final boolean hasSelection() {
        return false;
    }

    @Override
    public final void replaceText(String str, String str2) {
        // Only the first argument is checked; the second may be null.
        Intrinsics.checkNotNullParameter(str, "text");
    }

    @Override
    public final void finish() {
    }

    @Override
    public final void sendText(String str) {
        Intrinsics.checkNotNullParameter(str, "text");
    }

    @Override
    public final void moveCursor(int i) {
    }

    @Override
    public final void setLanguage(String str) {
        Intrinsics.checkNotNullParameter(str, "text");
    }

    @Override
    public final void selectIndex(int i) {
    }

    @Override
    public final void clearText() {
    }

    @Override
    public final boolean canUndo() {
        return false;
    }

    @Override
    public final void deleteChars(int i) {
    }
}
