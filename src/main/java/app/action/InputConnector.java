package app.action;

/**
 * 文本输入目标的操作接口。
 */
public interface InputConnector {
    String textBeforeCursor(int length);

    void commitText(String text);

    void setComposingText(String text);

    void deleteBefore(int count);

    void moveCursor(int offset);

    void moveCursorLines(int lines);

    /** Enter: a newline, an enter key or the field's action. */
    void performEditorAction();

    /** Clears the field, keeping its text so restoreCleared can put it back. */
    void clearAll();

    void restoreCleared();

    boolean canRestoreCleared();

    boolean shouldAutoCapitalize();

    void copyAll();

    /** Puts back the last deleted piece; false when there is nothing to put back. */
    boolean canUndo();

    /**
     * Takes the same pair of values carried by the ReplaceAll action, where expected may be null.
     */
    void replaceText(String text, String expected);
}
