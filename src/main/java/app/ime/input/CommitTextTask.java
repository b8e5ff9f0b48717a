/*
 * Task with two behaviours chosen by kind: kind 0 commits the text straight to the text context,
 * and any other kind appends the text to the current preedit and passes the combination to
 * predictInput.
 */
package app.ime.input;


import kotlin.Unit;

public final class CommitTextTask implements C.a_2 {
    public final int kind;
    public final ZhInputMethod session;
    public final String text;

    public CommitTextTask(ZhInputMethod zhInputMethod, String str, int i) {
        this.kind = i;
        this.session = zhInputMethod;
        this.text = str;
    }

    @Override
    public final Object get() {
        String buildPreedit;
        int i = this.kind;
        String str = this.text;
        ZhInputMethod zhInputMethod = this.session;
        switch (i) {
            case 0:
                zhInputMethod.textContext.commitText(str);
                return Unit.INSTANCE;
            default:
                // T9 mode builds the leading part from buildCommitText and other modes use the
                // selected preedit; in both cases the new text goes after it.
                if (zhInputMethod.t9Mode) {
                    buildPreedit = zhInputMethod.buildCommitText();
                } else {
                    buildPreedit = zhInputMethod.getSelectedPreedit();
                }
                ZhInputMethod.predictInput(zhInputMethod, buildPreedit + str, false, false, null, 12);
                return Unit.INSTANCE;
        }
    }
}
