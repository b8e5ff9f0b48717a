package keyboard;

import kotlin.ranges.IntRange;

/**
 * A running keyboard adjustment: the current draft, the allowed height percents, the allowed
 * bottom offsets (yMin..yMax dp) and the height percent a reset returns to.
 */
public final class LexiconEntry {
    public KeyAccessibilityProvider position;
    public final IntRange xRange;
    public final int yMin;
    public final int yMax;
    public final int keys;

    public LexiconEntry(KeyAccessibilityProvider position, IntRange xRange, int yMin, int yMax, int keys) {
        this.position = position;
        this.xRange = xRange;
        this.yMin = yMin;
        this.yMax = yMax;
        this.keys = keys;
    }
}
