/*
 * Callback whose behaviour depends on mode, each acting on one KeyboardView. Mode 1 places or
 * hides the preview popup. Mode 2 shows a tip for 2000 ms. Any other mode moves the adjusted
 * position by one signed step, then restarts and saves the adjustment. drawText separately
 * forwards text drawing to the view's keyLayoutEngine.
 */
package keyboard;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import app.io.UpdateHelper;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

public final class ActionHandler implements Function2 {
    public final int mode;
    public final KeyboardView editor;

    public ActionHandler(KeyboardView editor, int mode) {
        this.mode = mode;
        this.editor = editor;
    }

    /**
     * Passes the canvas, text, bounds and both ints straight to keyLayoutEngine.drawIcon, with its
     * last flag set to false.
     */
    public void drawText(Canvas canvas, String n, RectF rectF, int i, int i2) {
        Intrinsics.checkNotNullParameter(n, "n");
        Intrinsics.checkNotNullParameter(rectF, "b");
        editor.keyLayoutEngine.drawIcon(canvas, n, rectF, i, i2, false);
    }

    @Override
    public Object invoke(Object arg0, Object arg1) {
        switch (mode) {
            case 1: {
                RectF bounds = (RectF) arg0;
                String text = (String) arg1;
                KeyboardView editor = this.editor;
                // Bounds are converted from keyboard coordinates to this view's coordinates. A
                // null argument hides the popup and leaves previewText as it was.
                if (bounds != null && text != null) {
                    Rect bounds2 = new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
                    editor.offsetDescendantRectToMyCoords(editor.getKeyboard(), bounds2);
                    editor.popupBounds = new RectF(bounds2);
                    editor.previewText = text;
                } else {
                    editor.popupBounds = null;
                }
                editor.invalidate();
                return Unit.INSTANCE;
            }
            case 2: {
                String text3 = (String) arg0;
                String path = (String) arg1;
                Intrinsics.checkNotNullParameter(text3, "text");
                // path is passed through unchecked and may be null; only text is required to be
                // non-null.
                editor.showTip(text3, 2000L, path, null, null, true);
                return Unit.INSTANCE;
            }
            default: {
                KeyAction target = (KeyAction) arg0;
                // arg0 picks which dimension moves and arg1 is the signed step; unboxing arg1
                // throws NullPointerException if it is null.
                int delta = (Integer) arg1;
                Intrinsics.checkNotNullParameter(target, "target");
                KeyboardView editor = this.editor;
                LexiconEntry adjustment = editor.adjustment;
                if (adjustment != null) {
                    int ordinal = target.ordinal();
                    KeyAccessibilityProvider position;
                    // Ordinal 0 changes heightPercent within xRange, ordinal 1 changes
                    // bottomOffsetDp within yMin..yMax, and any other ordinal throws
                    // NoWhenBranchMatchedException. For example, bottomOffsetDp 10 with a delta of
                    // 5 gives 15 before the bounds are applied.
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            throw new NoWhenBranchMatchedException();
                        }
                        KeyAccessibilityProvider current = adjustment.position;
                        position = KeyAccessibilityProvider.copyWith(current, 0, UpdateHelper.clampInt(current.bottomOffsetDp + delta, adjustment.yMin, adjustment.yMax), 1);
                    } else {
                        KeyAccessibilityProvider current = adjustment.position;
                        position = KeyAccessibilityProvider.copyWith(current, UpdateHelper.clampToRange(current.heightPercent + delta, adjustment.xRange), 0, 2);
                    }
                    adjustment.position = position;
                }
                // These calls run even when no adjustment is active, so the view refreshes and
                // saves its current state either way.
                editor.startAdjustment();
                editor.saveAdjustment();
                return Unit.INSTANCE;
            }
        }
    }
}
