package keyboard;

/**
 * A keyboard adjustment draft: the height percent and the bottom offset in dp.
 */
public final class KeyAccessibilityProvider {
    public final int heightPercent;
    public final int bottomOffsetDp;

    public KeyAccessibilityProvider(int heightPercent, int bottomOffsetDp) {
        this.heightPercent = heightPercent;
        this.bottomOffsetDp = bottomOffsetDp;
    }

    // Bit 1 of mask keeps draft's height percent, bit 2 keeps its bottom offset.
    public static KeyAccessibilityProvider copyWith(KeyAccessibilityProvider draft, int heightPercent, int bottomOffsetDp, int mask) {
        return new KeyAccessibilityProvider((mask & 1) != 0 ? draft.heightPercent : heightPercent,
                (mask & 2) != 0 ? draft.bottomOffsetDp : bottomOffsetDp);
    }
}
