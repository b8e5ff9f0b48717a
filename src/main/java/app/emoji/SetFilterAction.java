/*
 * Switches the CandidateListView's single-character filter: kind 0 turns it off and any other kind
 * turns it on. bindCandidates passes 0 for the "all" button and 1 for the "single characters"
 * button.
 */
package app.emoji;

public final class SetFilterAction implements C.a_2 {
    public final int kind;
    public final CandidateListView view;

    public SetFilterAction(CandidateListView view, int i) {
        this.kind = i;
        this.view = view;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                CandidateListView.disableFilter(this.view);
                return kotlin.Unit.INSTANCE;
            default:
                CandidateListView.enableFilter(this.view);
                return kotlin.Unit.INSTANCE;
        }
    }
}
