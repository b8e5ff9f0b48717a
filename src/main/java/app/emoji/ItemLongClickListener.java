/*
 * Long-press listener for one candidate index: it commits a ShowCard with the index and the bar's
 * current stateId, then sends "01" to the gesture listener. Returning true consumes the long
 * press, so no ordinary click follows.
 */
package app.emoji;

import android.view.View;

import app.action.ShowCard;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final CandidateBarView owner;
    public final int index;

    public ItemLongClickListener(CandidateBarView owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final boolean onLongClick(View view) {
        CandidateBarView callbackBar = this.owner;
        int query = this.index;
        callbackBar.commitListener.invoke(new ShowCard(query, callbackBar.stateId));
        callbackBar.gestureListener.invoke("01");
        return true;
    }
}
