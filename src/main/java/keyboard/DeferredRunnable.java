/*
 * Runnable posted onto a KeyboardView's queue, where mode picks the work. Mode 0 clears an
 * announcement that is no longer current, mode 1 aligns readings, modes 2 to 5 re-render the
 * controller's current state, and the rest request layout of the option bar or function bar.
 */
package keyboard;

import app.action.Hint;

import kotlin.jvm.internal.Intrinsics;

public final class DeferredRunnable implements Runnable {
    public final int mode;
    public final KeyboardView owner;

    public DeferredRunnable(KeyboardView owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                KeyboardView owner = this.owner;
                Hint hint = owner.controller.state.hint;
                // The hint is cleared only if it still shows the text that was announced, so a
                // newer hint is left alone; lastAnnouncement is reset afterwards in every case.
                if (Intrinsics.areEqual(hint != null ? hint.text : null, owner.lastAnnouncement)) {
                    owner.phraseHinted = true;
                    owner.controller.setCorrection(null);
                }
                if (Intrinsics.areEqual(owner.announcer.getContentDescription(), owner.lastAnnouncement)) {
                    owner.setAnnouncement(null);
                }
                owner.lastAnnouncement = null;
                return;
            }
            case 1:
                this.owner.alignReadings();
                return;
            case 2: {
                // Modes 2 to 5 do the same thing; PostingCallback posts each of them. The state is
                // read when the runnable runs, so it includes changes made after posting.
                KeyboardView owner = this.owner;
                owner.render(owner.controller.state);
                return;
            }
            case 3: {
                KeyboardView owner = this.owner;
                owner.render(owner.controller.state);
                return;
            }
            case 4: {
                KeyboardView owner = this.owner;
                owner.render(owner.controller.state);
                return;
            }
            case 5: {
                KeyboardView owner = this.owner;
                owner.render(owner.controller.state);
                return;
            }
            case 6:
                this.owner.optionBar.requestLayout();
                return;
            default:
                this.owner.functionBar.requestLayout();
                return;
        }
    }
}
