/*
 * A deferred callback that captures a candidate bar, keyboard state, item list, theme and refresh
 * flag when it is constructed. When invoked, it passes them unchanged to the bar's
 * updateCandidates and returns Unit, implementing C.a_2 for whoever schedules it.
 */
package app.emoji;

import kotlin.Unit;
import app.action.KeyboardState;
import app.action.Theme;

import java.util.List;

public final class TranslateTask implements C.a_2 {
    public final CandidateBarView owner;
    public final KeyboardState request;
    public final List items;
    public final Theme theme;
    public final boolean refresh;

    public TranslateTask(CandidateBarView owner, KeyboardState request, List items, Theme theme, boolean refresh) {
        this.owner = owner;
        this.request = request;
        this.items = items;
        this.theme = theme;
        this.refresh = refresh;
    }

    /**
     * All five arguments are the values captured at construction, so a later change to the bar's
     * own state does not affect this update.
     */
    @Override
    public final Object invoke() {
        CandidateBarView callbackBar = this.owner;
        KeyboardState state = this.request;
        List candidateItems = this.items;
        Theme currentTheme = this.theme;
        boolean forceRefresh = this.refresh;
        callbackBar.updateCandidates(state, candidateItems, currentTheme, forceRefresh);
        return Unit.INSTANCE;
    }
}
