/*
 * Implements InputConnector with no effect. Text and cursor commands are ignored, boolean queries
 * report false, and textBeforeCursor returns an empty string for any length. Only the non-null
 * checks on text arguments can throw.
 */
package app.bridge;

import app.action.InputConnector;
import kotlin.jvm.internal.Intrinsics;

public final class NoopInputListener implements InputConnector {
    @Override
    public final void performEditorAction() {
    }

    @Override
    public final boolean canRestoreCleared() {
        return false;
    }

    @Override
    public final String textBeforeCursor(int i) {
        // The requested length is ignored, even when it is zero or negative.
        return "";
    }

    @Override
    public final void restoreCleared() {
    }

    @Override
    public final boolean shouldAutoCapitalize() {
        return false;
    }

    @Override
    public final void replaceText(String str, String str2) {
        // Only the first text is checked; the second may be null without error.
        Intrinsics.checkNotNullParameter(str, "text");
    }

    @Override
    public final void clearAll() {
    }

    @Override
    public final void setComposingText(String str) {
        Intrinsics.checkNotNullParameter(str, "text");
    }

    @Override
    public final void moveCursor(int i) {
    }

    @Override
    public final void commitText(String str) {
        Intrinsics.checkNotNullParameter(str, "text");
    }

    @Override
    public final void moveCursorLines(int i) {
    }

    @Override
    public final void copyAll() {
    }

    @Override
    public final boolean canUndo() {
        return false;
    }

    @Override
    public final void deleteBefore(int i) {
    }
}
