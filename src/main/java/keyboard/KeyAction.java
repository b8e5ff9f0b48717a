package keyboard;

/**
 * The two values the keyboard adjustment panel changes: ordinal 0 is the height percent, ordinal 1
 * the bottom offset in dp.
 */
public enum KeyAction {
    HEIGHT,
    BOTTOM_OFFSET
}
