/*
 * Dispatches a click by an integer kind fixed at construction. It casts the stored target to the
 * type that kind expects and invokes that target's handler. A kind paired with a target of another
 * type throws ClassCastException on the first click.
 */
package keyboard;

import android.view.View;
import app.action.ActionSpec;
import app.action.ShowKeyboardAction;
import app.bridge.LazyAction;
import app.emoji.QuickPanelView;
import app.emoji.WordCardView;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((GestureHintPanel) this.target).onDismiss.a();
                return;
            case 1:
                ((KeyboardView) this.target).onOpenSignIn.a();
                return;
            case 2:
                ((C.a_2) this.target).a();
                return;
            case 3:
                // Runs keyHandler first. Then, if the choice box is visible (0 is View.VISIBLE),
                // it closes it by clearing the mode; otherwise it asks the dispatcher to show the
                // keyboard.
                QuickPanelView quickPanel = (QuickPanelView) this.target;
                quickPanel.keyHandler.a();
                if (quickPanel.choiceBox.getVisibility() == 0) {
                    quickPanel.setMode(null);
                } else {
                    quickPanel.dispatcher.invoke(ShowKeyboardAction.INSTANCE);
                }
                return;
            case 4:
                LazyAction lazyAction = (LazyAction) this.target;
                if (lazyAction != null) {
                    lazyAction.invoke();
                    return;
                }
                return;
            // Every kind outside 0 to 4, negatives included, ends here.
            default:
                ((WordCardView) this.target).emitter.b(ActionSpec.INSTANCE);
                return;
        }
    }
}
