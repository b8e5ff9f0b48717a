package app.emoji;

/**
 * Text callback. actionId 0 commits the string to the editor. Any other id inserts it.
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
        String s = (String) obj;
        switch (this.actionId) {
            case 0: {
                D.h_2.e(s, "it");
                this.handler.session.service.editor.commitText(s);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                D.h_2.e(s, "it");
                this.handler.session.service.editor.insertText(s);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
