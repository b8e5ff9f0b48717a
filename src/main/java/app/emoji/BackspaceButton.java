/*
 * Draws a delete key inside the emoji picker and handles press-and-hold itself. A touch-down makes
 * one immediate call through the picker's collaborators and schedules RepeatDeleteRunnable after a
 * delay. Lifting, cancelling, dragging out of bounds, detaching or becoming hidden each unpress
 * the view and remove that pending callback. The icon is drawn through the picker's
 * categoryProvider using the picker's current Theme.
 */
package app.emoji;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.action.ClearAction;
import app.action.Theme;

public final class BackspaceButton extends View {
    public final EmojiPickerView picker;
    /**
     * One runnable per button, so removeCallbacks cancels exactly what postDelayed scheduled.
     */
    public final RepeatDeleteRunnable longPressRunnable;
    public int pressCount;

    public BackspaceButton(EmojiPickerView picker) {
        super(picker.getContext());
        this.picker = picker;
        this.longPressRunnable = new RepeatDeleteRunnable(picker, this);
        setContentDescription("\u5220\u9664");
        setClickable(true);
        setOnClickListener(new KeyActionListener(picker, 1));
    }

    @Override
    public final void onDetachedFromWindow() {
        // Dropping the pending runnable here keeps it from firing after the view has left the
        // window.
        setPressed(false);
        removeCallbacks(this.longPressRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        EmojiPickerView emojiPickerView = this.picker;
        Theme theme = emojiPickerView.colors;
        // Nothing is drawn until the picker holds a Theme.
        if (theme == null) {
            return;
        }
        // The icon side is the 22-dp size divided by 1.2. For example, if dpToPx gives 44 the side
        // is about 36.7 px, and on a 100 x 80 view the centred square runs from (31.7, 21.7) to
        // (68.3, 58.3).
        float pxFromDp = ViewUtils.dpToPx(this, 22) / 1.2f;
        float f = 2;
        RectF rectF = new RectF(
                (getWidth() - pxFromDp) / f,
                (getHeight() - pxFromDp) / f,
                (getWidth() + pxFromDp) / f,
                (getHeight() + pxFromDp) / f);
        emojiPickerView.categoryProvider.drawText(canvas, "backspace", rectF, theme.colorOf("primaryText"), theme.colorOf("secondaryText"));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Every path returns true without calling super, so touches never trigger the click
        // listener set in the constructor; it runs only when performClick is invoked directly.
        int actionMasked = motionEvent.getActionMasked();
        RepeatDeleteRunnable repeatDeleteRunnable = this.longPressRunnable;
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked == 2) {
                    // Dragging outside the button cancels the repeat
                    if (motionEvent.getX() < 0.0f || motionEvent.getY() < 0.0f
                            || motionEvent.getX() > getWidth() || motionEvent.getY() > getHeight()) {
                        setPressed(false);
                        removeCallbacks(repeatDeleteRunnable);
                    }
                    return true;
                }
                if (actionMasked != 3) {
                    return true;
                }
            }
            // Reached for ACTION_UP (1) and ACTION_CANCEL (3); any other action apart from DOWN
            // and MOVE is consumed with no effect.
            setPressed(false);
            removeCallbacks(repeatDeleteRunnable);
            return true;
        }
        EmojiPickerView emojiPickerView = this.picker;
        emojiPickerView.flagSource.a();
        setPressed(true);
        emojiPickerView.variantStore.b(ClearAction.INSTANCE);
        this.pressCount = 0;
        postDelayed(repeatDeleteRunnable, emojiPickerView.params.repeatDelayMs(0));
        return true;
    }

    @Override
    public final void onVisibilityAggregated(boolean z) {
        super.onVisibilityAggregated(z);
        if (!z) {
            setPressed(false);
            removeCallbacks(this.longPressRunnable);
        }
    }
}
