/*
 * No-argument callback that gives feedback through a FeedbackHelper.
 */
package keyboard;

import app.ime.FeedbackHelper;

import kotlin.Unit;

public final class DelegatingAction implements C.a_2 {
    public final int mode;
    public final FeedbackHelper strokes;

    public DelegatingAction(FeedbackHelper feedbackHelper, int mode) {
        this.mode = mode;
        this.strokes = feedbackHelper;
    }

    @Override
    public final Object invoke() {
        // Every mode, including any value not listed, calls feedback() once and returns Unit, so
        // mode has no effect on behaviour.
        switch (mode) {
            case 0:
                strokes.feedback();
                return Unit.INSTANCE;
            case 1:
                strokes.feedback();
                return Unit.INSTANCE;
            case 2:
                strokes.feedback();
                return Unit.INSTANCE;
            case 3:
                strokes.feedback();
                return Unit.INSTANCE;
            case 4:
                strokes.feedback();
                return Unit.INSTANCE;
            default:
                strokes.feedback();
                return Unit.INSTANCE;
        }
    }
}
