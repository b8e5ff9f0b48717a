/*
 * Implements InputListener with no behaviour. Every query reports false, every command returns at
 * once, and the only state kept is the callback passed to setGesture. The Kotlin non-null checks
 * still throw when the text, stroke or dots argument is null.
 */
package app.bridge;

import app.action.InputListener;
import app.action.Stroke;
import app.action.Touch;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class EmptyInputCallback implements InputListener {
    /**
     * Set only by setGesture and null until then. It is public, so other code can read it.
     */
    public C.l_2 listener;

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final void setEnabled(boolean z) {
    }

    @Override
    public final void setDelay(long j) {
    }

    @Override
    public final void setText(String str) {
        // Only validates the argument: a null text throws, and anything else is ignored.
        Intrinsics.checkNotNullParameter(str, "text");
    }

    @Override
    public final void setGesture(ImeCallback imeCallback) {
        this.listener = imeCallback;
    }

    @Override
    public final boolean isShowing() {
        return false;
    }

    @Override
    public final boolean isBusy() {
        return false;
    }

    @Override
    public final void clear() {
    }

    @Override
    public final void replace(int i, int i2, String str) {
    }

    @Override
    public final void select(int i, int i2) {
    }

    @Override
    public final void show(Stroke stroke, List dots, long j) {
        // Both arguments are checked for null; the timestamp and the contents of the lists are
        // ignored.
        Intrinsics.checkNotNullParameter(stroke, "stroke");
        Intrinsics.checkNotNullParameter(dots, "dots");
    }

    @Override
    public final boolean hasNext() {
        return false;
    }

    @Override
    public final boolean canUndo() {
        return false;
    }

    @Override
    public final void pressKey(String str, Touch touch) {
        // The touch argument is not checked and may be null.
        Intrinsics.checkNotNullParameter(str, "text");
    }

    @Override
    public final void setHeight(int i) {
    }

    @Override
    public final void flush() {
    }

    @Override
    public final void typeChar(char c) {
    }

    @Override
    public final void reset() {
    }
}
