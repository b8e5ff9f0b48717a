/*
 * Detects horizontal swipes over the emoji grid and turns them into category changes.
 * onInterceptTouchEvent records the touch-down point and claims the gesture only once a move is
 * clearly horizontal. From then on onTouchEvent receives the events and, on release, asks the
 * picker to select the neighbouring category.
 */
package app.emoji;

import android.content.ContextWrapper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.io.UpdateHelper;
import kotlin.collections.CollectionsKt;

public final class SwipeFrameLayout extends FrameLayout {
    public final EmojiPickerView picker;
    public float downX;
    public float downY;
    public boolean swiping;

    public SwipeFrameLayout(ContextWrapper contextWrapper, EmojiPickerView picker) {
        super(contextWrapper);
        this.picker = picker;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // No swipe is taken over while the picker has a popup open.
        if (this.picker.popupLayout != null) {
            return false;
        }
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked != 0) {
            if (actionMasked != 2 || this.swiping) {
                return false;
            }
            // Take over a clearly horizontal drag to switch categories
            float x = motionEvent.getX() - this.downX;
            float y = motionEvent.getY() - this.downY;
            // The drag must exceed 48 dp and be more than twice the vertical travel. At 48 dp =
            // 144 px, dx 150 with dy 70 is taken, but dy 80 is not.
            if (Math.abs(x) <= ViewUtils.dpToPx(this, 48) || Math.abs(x) <= Math.abs(y) * 2) {
                return false;
            }
            this.swiping = true;
            // Returning true makes the framework send ACTION_CANCEL to the child that had the
            // touch and route later events here.
            return true;
        }
        this.downX = motionEvent.getX();
        this.downY = motionEvent.getY();
        this.swiping = false;
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (!this.swiping) {
            return super.onTouchEvent(motionEvent);
        }
        if (motionEvent.getActionMasked() == 1) {
            this.swiping = false;
            // A finger moving left (up x below down x) targets the next category and moving right
            // the previous one; selectCategory runs only if the index returned by clampToRange
            // differs from the current one.
            int i = motionEvent.getX() < this.downX ? 1 : -1;
            EmojiPickerView emojiPickerView = this.picker;
            int clampToRange = UpdateHelper.clampToRange(
                    emojiPickerView.selectedCategory + i,
                    CollectionsKt.getIndices(emojiPickerView.categories));
            if (clampToRange != emojiPickerView.selectedCategory) {
                emojiPickerView.selectCategory(clampToRange);
            }
        }
        return true;
    }
}
