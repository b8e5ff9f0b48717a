package app.action;

/**
 * 文本输入目标的操作接口。
 */
public interface InputConnector {
    void finishInput();

    boolean hasSelection();

    String textBeforeCursor(int length);

    void deleteAll();

    boolean isEmpty();

    /**
     * Takes the same pair of values carried by the ReplaceAll action, where expected may be null.
     */
    void replaceAll(String text, String expected);

    void selectAll();

    void commitText(String text);

    void deleteBefore(int count);

    void setComposingText(String text);

    void sendKeyCode(int keyCode);

    void copyAll();

    boolean isMultiline();

    void moveCursor(int offset);
}
