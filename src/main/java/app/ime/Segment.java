/*
 * Immutable value holding a non-null text plus start and end offsets; the constructor stores the
 * offsets unchecked, so start may exceed end.
 */
package app.ime;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

/**
 * A piece of text with two offsets.
 */
public final class Segment {
    public final String text;

    public final int start;

    public final int end;

    public Segment(int start, int end, @NotNull String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
        this.start = start;
        this.end = end;
    }
}
