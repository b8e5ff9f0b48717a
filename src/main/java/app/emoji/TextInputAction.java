/*
 * Passes the chosen string to the session owner's tools: to onInput for actionId 0 and to onAction
 * for any other id. The null check on the argument comes first and throws if the argument is null.
 */
package app.emoji;

import kotlin.jvm.internal.Intrinsics;

/**
 * Choice callback. actionId 0 picks the keyboard scheme by id. Any other id picks the theme.
 */
public final class TextInputAction implements C.l_2 {
    public final QuickPanelView handler;
    public final int actionId;

    public TextInputAction(QuickPanelView quickPanelView, int i) {
        this.actionId = i;
        this.handler = quickPanelView;
    }

    @Override
    public final Object b(Object obj) {
        // The cast throws ClassCastException when the argument is not a String.
        String s = (String) obj;
        switch (this.actionId) {
            case 0: {
                Intrinsics.checkNotNullParameter(s, "it");
                this.handler.session.owner.tools.onInput(s);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                Intrinsics.checkNotNullParameter(s, "it");
                this.handler.session.owner.tools.onAction(s);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
