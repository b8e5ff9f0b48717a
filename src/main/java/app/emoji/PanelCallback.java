/*
 * Declares the callbacks a panel host supplies: input, actions, visibility, items, current
 * selection, closing and the input method picker.
 */
package app.emoji;

import java.util.List;

public interface PanelCallback {
    void onInput(String text);

    void onAction(String action);

    void setVisible(boolean visible);

    boolean isEnabled();

    List getItems();

    boolean isActive();

    String getCurrentId();

    String getLabel();

    void onSelect(String id);

    void onClose();

    void showInputMethodPicker();
}
