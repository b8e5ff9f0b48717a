/*
 * Turns an upward swipe on a candidate chip of CandidateBarView into picking that candidate's
 * translation. Movement past the chipSwipeUpDp threshold sets triggered, clears the pressed state
 * and calls actionListener.a once; the pick itself, a PickCandidateTranslation for position and
 * the bar's stateId, is sent only on release. The fields hold the state of one gesture and are
 * reset by case 0, which records the start point.
 */
package app.emoji;

import android.view.MotionEvent;
import android.view.View;

import app.action.PickCandidateTranslation;
import kotlin.jvm.internal.Intrinsics;

public final class GestureTouchListener implements View.OnTouchListener {
    public final CandidateBarView host;
    public final int position;

    public GestureTouchListener(CandidateBarView host, int position) {
        this.host = host;
        this.position = position;
    }

    public float startX;
    public float startY;
    /**
     * triggered is also onTouch's return value, so once it is set, later events of the gesture are
     * consumed.
     */
    public boolean triggered;
    /**
     * Set by case 3 or case 5; while set, it blocks the pick on release.
     */
    public boolean interrupted;
    public boolean intercepting;

    /**
     * Counts only upward movement past chipSwipeUpDp (dp converted to px) that is larger than
     * the sideways movement. Example: threshold 48px, start Y 500, now 440, X moved 30 gives 60 >
     * 48 and 60 > 30, so it is a swipe.
     */
    public final boolean isUpwardSwipe(MotionEvent event) {
        float deltaY = startY - event.getRawY();
        return deltaY > ViewUtils.dpToPx(host, host.style.chipSwipeUpDp) && startY - event.getRawY() > Math.abs(event.getRawX() - startX);
    }

    @Override
    final public boolean onTouch(View v, MotionEvent e) {
        CandidateBarView bar = host;
        View view = v;
        MotionEvent event = e;
        Intrinsics.checkNotNullParameter(view, "v");
        Intrinsics.checkNotNullParameter(event, "e");
        switch (event.getActionMasked()) {
            case 0:
                startX = event.getRawX();
                startY = event.getRawY();
                triggered = false;
                interrupted = false;
                intercepting = false;
                break;
            case 1:
                // Releasing after a long enough upward swipe picks this candidate's translation.
                if (!interrupted && (triggered ? startY - event.getRawY() > ViewUtils.dpToPx(bar, bar.style.chipSwipeUpDp) : isUpwardSwipe(event))) {
                    if (!triggered) {
                        triggered = true;
                        view.setPressed(false);
                        view.cancelLongPress();
                        bar.actionListener.a();
                    }
                    bar.commitListener.b(new PickCandidateTranslation(position, bar.stateId));
                    bar.gestureListener.b("02");
                    break;
                }
                break;
            case 2:
                float deltaY = startY - event.getRawY();
                float deltaX = Math.abs(event.getRawX() - startX);
                // Once the finger has moved beyond touchSlop in any direction, the long press is
                // cancelled; a mostly vertical move also stops ancestors from intercepting,
                // requested at most once per gesture.
                if (((float) Math.hypot((double) deltaX, (double) deltaY)) > bar.touchSlop) {
                    view.cancelLongPress();
                    if (!intercepting && deltaY > deltaX) {
                        intercepting = true;
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (!triggered && isUpwardSwipe(event)) {
                    triggered = true;
                    view.setPressed(false);
                    view.cancelLongPress();
                    bar.actionListener.a();
                }
                break;
            case 3:
                interrupted = true;
                break;
            case 5:
                interrupted = true;
                break;
        }
        return triggered;
    }
}
