/*
 * Recomputes the owning candidate bar's highlight rectangle on every scroll change; the scroll
 * offsets passed in are ignored.
 */
package app.emoji;

import android.view.View;

public final class ScrollChangeListener implements View.OnScrollChangeListener {
    public final CandidateBarView owner;

    public ScrollChangeListener(CandidateBarView owner) {
        this.owner = owner;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        this.owner.updateHighlightRect();
    }
}
