/*
 * Tracks one pointer through a vertical drag on a handle view and reports its travel from the
 * press point to a callback that owner.onDragStart returns for the gesture. Down records the
 * pointer id and the raw start Y, and move and up pass the offset to that callback. Up, cancel, or
 * lifting the tracked pointer clear the state and call owner.onDragEnd. The pointer id, start Y
 * and callback live in the Ref boxes passed in, so they persist between events; -1 marks no
 * tracked pointer.
 */
package keyboard;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;
import kotlin.jvm.internal.Ref;

public final class DragTouchListener implements View.OnTouchListener {
    public final Ref.IntRef pointerState;
    public final Ref.FloatRef startY;
    public final Ref.ObjectRef dragState;
    public final AssetSource owner;
    public final KeyAction gesture;
    public final TextView handleView;

    public DragTouchListener(
        Ref.IntRef pointerState,
        Ref.FloatRef startY,
        Ref.ObjectRef dragState,
        AssetSource owner,
        KeyAction gesture,
        TextView handleView
    ) {
        this.pointerState = pointerState;
        this.startY = startY;
        this.dragState = dragState;
        this.owner = owner;
        this.gesture = gesture;
        this.handleView = handleView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int actionMasked = event.getActionMasked();
        Ref.IntRef pointer = this.pointerState;
        Ref.FloatRef start = this.startY;
        Ref.ObjectRef drag = this.dragState;
        AssetSource source = this.owner;
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked != 2) {
                    if (actionMasked == 3) {
                        drag.element = null;
                        pointer.element = -1;
                        source.onDragEnd.a();
                        return true;
                    }

                    if (actionMasked == 6 && event.getPointerId(event.getActionIndex()) == pointer.element) {
                        drag.element = null;
                        pointer.element = -1;
                        source.onDragEnd.a();
                        return true;
                    }
                } else {
                    // A pointer id of -1, or one no longer in the event, gives a negative index,
                    // so the move is skipped.
                    int pointerIndex = event.findPointerIndex(pointer.element);
                    if (pointerIndex >= 0) {
                        C.l_2 onDrag = (C.l_2)drag.element;
                        if (onDrag != null) {
                            // Raw Y of the tracked pointer, relative to where the drag started.
                            float pointerY = event.getY(pointerIndex);
                            // Example: getRawY 500 and getY 100 put the view's top at 400 on
                            // screen. A tracked pointer at getY 150 is then at 550, and with a
                            // start of 520 the callback gets 30.
                            onDrag.b(event.getRawY() + pointerY - event.getY() - start.element);
                        }
                    }
                }
            } else {
                C.l_2 onDrag = (C.l_2)drag.element;
                if (onDrag != null) {
                    onDrag.b(event.getRawY() - start.element);
                }

                // Up also fires a click on the handle view before resetting; cancel does neither.
                this.handleView.performClick();
                drag.element = null;
                pointer.element = -1;
                source.onDragEnd.a();
                return true;
            }
        } else {
            // Only the first pointer of the down is tracked; later pointers are ignored.
            pointer.element = event.getPointerId(0);
            start.element = event.getRawY();
            drag.element = source.onDragStart.b(this.gesture);
            // Stops the parent from intercepting, so a scrolling container cannot take over the
            // vertical drag.
            ViewParent parent = source.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }

        return true;
    }
}
