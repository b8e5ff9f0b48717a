/*
 * Runs on a tap of a ChoiceRow. It calls panel.keyHandler.a(), hands the row's id to the callback,
 * and then passes ShowKeyboardAction to panel.dispatcher, in that order.
 */
package app.emoji;

import android.view.View;

import C.l_2;
import app.action.ShowKeyboardAction;

/** 选择行点击：重置按键状态，把所属行的 id 交给选择回调，然后回到键盘。 */
public final class ChoiceClickListener implements View.OnClickListener {
    public final QuickPanelView panel;
    public final l_2 callback;
    public final ChoiceRow row;

    public ChoiceClickListener(QuickPanelView panel, l_2 callback, ChoiceRow row) {
        this.panel = panel;
        this.callback = callback;
        this.row = row;
    }

    @Override
    public final void onClick(View v) {
        panel.keyHandler.a();
        String id = row.id;
        callback.b(id);
        ShowKeyboardAction showKeyboard = ShowKeyboardAction.INSTANCE;
        panel.dispatcher.b(showKeyboard);
    }
}
