package actions;

/**
 * Deletion counters of a pointer held on the backspace key. column counts the characters this
 * pointer has deleted; row is the part of them deleted by the repeat, the baseline that sliding
 * back over the key does not restore. Each repeat raises both.
 */
public final class CellSize {
    public int column;
    public int row;
}
