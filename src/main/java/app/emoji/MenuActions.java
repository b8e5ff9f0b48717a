/*
 * Maps an actionId to one menu action on the QuickPanelView. Ids 0, 4, 5 and 9 open a named panel
 * through dispatch, and 1 and 2 switch the panel mode. Ids 3, 6, 7, 8 and 11 first send HideKeys
 * through the dispatcher and then call a method on the session owner's tools. Id 12 dispatches
 * CursorMoveEvent. Every case except 10 returns Unit.
 */
package app.emoji;

import app.action.CursorMoveEvent;
import app.action.HideKeys;
import app.action.OpenPanel;
import app.action.SwitchSlot;

public final class MenuActions implements C.a_2 {
    public final QuickPanelView handler;
    public final int actionId;

    public MenuActions(QuickPanelView quickPanelView, int i) {
        this.actionId = i;
        this.handler = quickPanelView;
    }

    @Override
    public final Object a() {
        switch (this.actionId) {
            case 0: {
                OpenPanel pg = new OpenPanel("clipboard");
                this.handler.dispatch(pg);
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                PanelMode mode = PanelMode.KEYBOARD;
                this.handler.setMode(mode);
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                PanelMode mode = PanelMode.THEME;
                this.handler.setMode(mode);
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                // HideKeys goes out before the tools call, so the keyboard is asked to hide before
                // the settings route is opened.
                HideKeys local = HideKeys.INSTANCE;
                QuickPanelView self = this.handler;
                self.dispatcher.b(local);
                self.session.owner.tools.onSelect("/settings");
                return kotlin.Unit.INSTANCE;
            }
            case 4: {
                OpenPanel pg = new OpenPanel("phrases");
                this.handler.dispatch(pg);
                return kotlin.Unit.INSTANCE;
            }
            case 5: {
                OpenPanel pg = new OpenPanel("adjust");
                this.handler.dispatch(pg);
                return kotlin.Unit.INSTANCE;
            }
            case 6: {
                HideKeys local = HideKeys.INSTANCE;
                QuickPanelView self = this.handler;
                self.dispatcher.b(local);
                self.session.owner.tools.showInputMethodPicker();
                return kotlin.Unit.INSTANCE;
            }
            case 7: {
                HideKeys local = HideKeys.INSTANCE;
                QuickPanelView self = this.handler;
                self.dispatcher.b(local);
                // Toggles: it passes the opposite of what isEnabled reports right now.
                self.session.owner.tools.setVisible(!self.session.owner.tools.isEnabled());
                return kotlin.Unit.INSTANCE;
            }
            case 8: {
                HideKeys local = HideKeys.INSTANCE;
                QuickPanelView self = this.handler;
                self.dispatcher.b(local);
                self.session.owner.tools.onSelect("/user/feedback");
                return kotlin.Unit.INSTANCE;
            }
            case 9: {
                OpenPanel pg = new OpenPanel("emoji");
                this.handler.dispatch(pg);
                return kotlin.Unit.INSTANCE;
            }
            case 10:
                // Returns the handwriting on/off state, unlike every other case.
                return this.handler.session.owner.tools.isActive();
            case 11: {
                HideKeys local = HideKeys.INSTANCE;
                QuickPanelView self = this.handler;
                self.dispatcher.b(local);
                self.session.owner.tools.onClose();
                return kotlin.Unit.INSTANCE;
            }
            case 12: {
                CursorMoveEvent ev = CursorMoveEvent.INSTANCE;
                this.handler.dispatch(ev);
                return kotlin.Unit.INSTANCE;
            }
            // Catches every id not listed above, including negative ones, and switches to the
            // "t9num" slot.
            default: {
                SwitchSlot sel = new SwitchSlot("t9num");
                this.handler.dispatch(sel);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
