/*
 * Exposes each key cell of a KeyboardView to accessibility services as a virtual view. Node
 * creation first refreshes the key layout, then describes either the host view (id -1) or the cell
 * that cellForIndex resolves from a virtual id. It fills in the label, click, long-click and swipe
 * actions, and screen bounds. performAction resolves the same cell and posts the work to the
 * view's handler, using KeyClickTask, ActionTask, VoiceToggleTask or ActionRunnable, so nothing
 * runs inside the accessibility callback. For voice behavior, hintText on the view records which
 * key's voice input is open, and each voice request flips it.
 */
package actions;

import android.content.ContextWrapper;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import app.bridge.ActionRunnable;
import kotlin.Pair;
import app.input.ActionHandler;
import app.ime.TextFormatter;
import app.keyboard.spec.KeyBinding;
import app.keyboard.spec.KeySpec;
import app.view.ViewProvider;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.sequences.SequencesKt;

public final class KeyboardAccessibilityProvider extends AccessibilityNodeProvider {
    public final KeyboardView keyboard;
    public final ContextWrapper context;

    public KeyboardAccessibilityProvider(KeyboardView keyboardView, ContextWrapper contextWrapper) {
        this.keyboard = keyboardView;
        this.context = contextWrapper;
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        KeyboardView view = this.keyboard;
        // Refreshed before reading placements so that row counts and rectangles match the current
        // layout.
        view.updateKeyLayout();
        if (virtualViewId == -1) {
            AccessibilityNodeInfo obtain = AccessibilityNodeInfo.obtain(view);
            view.onInitializeAccessibilityNodeInfo(obtain);
            int index = view.getPlacements().size();
            for (int i = 0; i < index; i++) {
                int cellCount = view.subRowCount(i);
                for (int j = 0; j < cellCount; j++) {
                    // The child id is row times 8 plus the cell index, so row 2, cell 3 becomes id
                    // 19; performAction and node creation resolve ids through cellForIndex.
                    obtain.addChild(view, (i * 8) + j);
                }
            }
            return obtain;
        }
        Pair candidate = view.cellForIndex(virtualViewId);
        // An id that no longer maps to a cell yields no node, which tells the accessibility
        // service that the view is gone.
        if (candidate == null) return null;
        int row = ((Number) candidate.getFirst()).intValue();
        int col = ((Number) candidate.getSecond()).intValue();
        AccessibilityNodeInfo obtain2 = AccessibilityNodeInfo.obtain(view, virtualViewId);
        obtain2.setClassName("android.widget.Button");
        KeyPlacement kp = (KeyPlacement) ((List) view.placements).get(row);
        List stack = kp.key.stack;
        String description;
        // A non-null entry in the key's stack at this cell wins; with no stack or a null entry,
        // the description falls back to the keyboard's label for the key.
        if (stack == null || (description = (String) stack.get(col)) == null) {
            description = view.keyLabel(kp.key);
        }
        obtain2.setContentDescription(description);
        obtain2.setClickable(true);
        KeyBinding longPress = view.resolveLongPressAction(view.getPlacements().get(row).key, col);
        // Popup long-press bindings are not offered as long clicks, matching performAction, which
        // ignores them too.
        obtain2.setLongClickable(longPress != null && !longPress.behavior.equals("popup"));
        obtain2.setEnabled(true);
        obtain2.setVisibleToUser(true);
        obtain2.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
        if (obtain2.isLongClickable()) {
            obtain2.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK);
        }
        KeyBinding swipe = view.resolveSwipeAction(view.getPlacements().get(row).key, col);
        if (swipe != null) {
            // The binding's "a11y" arg names the swipe action when it is a String; any other value
            // or a missing arg falls back to the fixed label below.
            String label = null;
            Object a11y = swipe.args.get("a11y");
            if (a11y instanceof String) {
                label = (String) a11y;
            }
            if (label == null) {
                label = "上滑";
            }
            // The same custom action id is what performAction checks when the swipe is triggered.
            obtain2.addAction(new AccessibilityNodeInfo.AccessibilityAction(23041, label));
        }
        RectF rect = KeyboardView.subRowRect(view, row, col);
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // Multiply the scale of this view and all its ancestors
        TextFormatter parentStep = new TextFormatter(24);
        ViewProvider startView = new ViewProvider(0, view);
        // generateSequence stops at the first null returned by the step, so the loop multiplies
        // scaleX over the chain that the step yields.
        Iterator iterator = SequencesKt.generateSequence(startView.invoke(), parentStep).iterator();
        float scale = 1.0f;
        while (iterator.hasNext()) {
            scale *= ((View) iterator.next()).getScaleX();
        }
        // The view-relative rect is scaled and then offset by the on-screen location; for example,
        // left 10 at scale 0.9 with loc[0] 100 rounds to 109. The X scale is applied to vertical
        // edges too.
        int left = MathKt.roundToInt(rect.left * scale + loc[0]);
        int top = MathKt.roundToInt(rect.top * scale + loc[1]);
        int right = MathKt.roundToInt(rect.right * scale + loc[0]);
        int bottom = MathKt.roundToInt(rect.bottom * scale + loc[1]);
        obtain2.setBoundsInScreen(new Rect(left, top, right, bottom));
        obtain2.setParent(view);
        obtain2.setPackageName(this.context.getPackageName());
        return obtain2;
    }

    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle bundle) {
        KeyboardView view = this.keyboard;
        if (virtualViewId == -1) {
            // Actions on the host view itself go to the view's own accessibility handling.
            return view.performAccessibilityAction(action, bundle);
        }
        Pair candidate = view.cellForIndex(virtualViewId);
        if (candidate == null) return false;
        int row = ((Number) candidate.getFirst()).intValue();
        int col = ((Number) candidate.getSecond()).intValue();
        KeySpec key = view.getPlacements().get(row).key;
        Handler handler = view.handler;

        if (action == 16) { // ACTION_CLICK
            float centerY = KeyboardView.subRowRect(view, row, col).centerY();
            // The click is replayed at the row with the cell's vertical center and runs later on
            // the handler; event type 1 is a view-clicked event.
            handler.post(new KeyClickTask(view, row, centerY));
            view.sendKeyAccessibilityEvent(virtualViewId, 1);
            return true;
        }

        if (action == 32) { // ACTION_LONG_CLICK
            KeyBinding keyBinding = view.resolveLongPressAction(key, col);
            // A popup binding is handled as if there were no long-press action, so the method ends
            // up returning false.
            if (keyBinding != null && keyBinding.behavior.equals("popup")) keyBinding = null;
            if (keyBinding != null) {
                String behavior = keyBinding.behavior;
                ActionHandler actionHandler = view.getActionHandler(behavior);
                if (actionHandler != null) {
                    if (behavior.equals("voice")) {
                        boolean open = Intrinsics.areEqual(view.hintText, key.id);
                        view.hintText = open ? null : key.id;
                        // When this key's voice input was already recorded as open, hintText is
                        // cleared and ActionRunnable is posted instead of the bound action.
                        if (open) {
                            handler.post(new ActionRunnable(6, view));
                            return true;
                        }
                    }
                    // Binding-first constructor, so ActionTask runs its long-press mode.
                    handler.post(new ActionTask(keyBinding, actionHandler, key, view));
                    return true;
                }
            }
        } else if (action == 64) { // ACTION_ACCESSIBILITY_FOCUS
            // 32768 is the view-accessibility-focused event type, sent for the chosen cell.
            view.sendKeyAccessibilityEvent(virtualViewId, 32768);
            return true;
        } else if (action == 23041) { // custom swipe action
            KeyBinding swipeAction = view.resolveSwipeAction(key, col);
            // With no swipe binding, or no handler for its behavior, the action is refused.
            if (swipeAction == null) return false;
            String behavior = swipeAction.behavior;
            ActionHandler swipeHandler = view.getActionHandler(behavior);
            if (swipeHandler == null) return false;
            if (behavior.equals("voice")) {
                boolean close = Intrinsics.areEqual(view.hintText, key.id);
                view.hintText = close ? null : key.id;
                // The close flag decides whether VoiceToggleTask ends voice input or starts it
                // through the handler's onRelease.
                handler.post(new VoiceToggleTask(close, view, swipeHandler, key, swipeAction));
                return true;
            }
            // Handler-first constructor, so ActionTask runs its swipe mode and calls onPress.
            handler.post(new ActionTask(swipeHandler, key, swipeAction, view));
            return true;
        }
        // Reached for unknown actions and for long clicks with no usable binding or handler.
        return false;
    }
}
