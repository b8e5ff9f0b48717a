/*
 * Click listener bound to one candidate index: it notifies the bar's action listener first, then
 * commits a PickCandidate with that index and the bar's stateId as read at click time.
 */
package app.emoji;

import android.view.View;

import app.action.PickCandidate;

public final class ItemClickListener implements View.OnClickListener {
    public final CandidateBarView owner;
    public final int index;

    public ItemClickListener(CandidateBarView owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        CandidateBarView callbackBar = this.owner;
        callbackBar.actionListener.invoke();
        int query = this.index;
        callbackBar.commitListener.invoke(new PickCandidate(query, callbackBar.stateId));
    }
}
