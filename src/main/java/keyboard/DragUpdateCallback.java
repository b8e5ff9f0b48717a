/*
 * Drag handler for adjusting a keyboard position. It captures the adjustment and its starting
 * position when the drag begins. On each drag delta it recomputes the position from that start and
 * asks the editor to refresh.
 */
package keyboard;


import kotlin.jvm.internal.Intrinsics;

import app.io.UpdateHelper;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

public final class DragUpdateCallback implements C.l_2 {
    public final LexiconEntry layoutState;
    public final KeyAccessibilityProvider startBounds;
    public final KeyboardView editor;
    public final KeyAction target;
    public final float startScale;
    public final float endScale;

    public DragUpdateCallback(LexiconEntry lexiconEntry, KeyAccessibilityProvider keyAccessibilityProvider, KeyboardView keyboardView, KeyAction keyAction, float f, float f2) {
        this.layoutState = lexiconEntry;
        this.startBounds = keyAccessibilityProvider;
        this.editor = keyboardView;
        this.target = keyAction;
        this.startScale = f;
        this.endScale = f2;
    }

    @Override
    public final Object invoke(Object arg0) {
        float dragDelta = (Float) arg0;
        // The update is skipped if either captured value is null or if the editor has since
        // switched to a different adjustment object, which is compared by identity.
        if (layoutState != null && startBounds != null && editor.adjustment == layoutState) {
            KeyAction target = this.target;
            Intrinsics.checkNotNullParameter(target, "target");
            int ordinal = target.ordinal();
            KeyAccessibilityProvider updated;
            if (ordinal != 0) {
                if (ordinal != 1) {
                    throw new NoWhenBranchMatchedException();
                }
                // Vertical case: the delta is divided by endScale, rounded, then bounded by
                // yMin..yMax. For example, start 40, delta 30 and endScale 1.5 give 40 - 20 = 20.
                updated = KeyAccessibilityProvider.copyWith(startBounds, 0, UpdateHelper.clampInt(UpdateHelper.roundToInt(startBounds.bottomOffsetDp - dragDelta / endScale), layoutState.yMin, layoutState.yMax), 1);
            } else {
                float startX = startBounds.heightPercent;
                float scale = this.startScale;
                // Horizontal case: a scale below 1 counts as 1. For example, heightPercent 80,
                // delta 0.25 and scale 2 give 80 - 80*0.25/2 = 70 before rounding and the xRange
                // bound.
                updated = KeyAccessibilityProvider.copyWith(startBounds, UpdateHelper.clampToRange(UpdateHelper.roundToInt(startX - dragDelta * startX / (scale < 1.0F ? 1.0F : scale)), layoutState.xRange), 0, 2);
            }
            // Every call starts from startBounds, so dragDelta is treated as the total movement
            // since the drag began rather than being added step by step.
            layoutState.position = updated;
            editor.startAdjustment();
        }
        return Unit.INSTANCE;
    }
}
