/*
 * Draws a popup of glyph choices: a rounded panel that encloses every rect in glyphRects plus
 * padding, with each label centred in its rect and the cell at selectedIndex highlighted. The
 * owner fills theme, glyphRects, labels and selectedIndex, and onDraw renders whatever they hold;
 * until a theme is set and at least one rect exists, nothing is drawn. Rects and labels pair by
 * index.
 */
package app.emoji;

import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import app.action.Params;
import app.action.Theme;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class KeyPopupView extends View {
    public final Params params;
    public Theme theme;
    /**
     * Label i is drawn in rect i; a rect with no label at its index draws no text.
     */
    public List labels;
    public final Paint fillPaint;
    public final Paint strokePaint;
    public final Paint textPaint;
    /**
     * A list of RectF in view coordinates; it also fixes how many cells are drawn.
     */
    public Object glyphRects;
    /**
     * Index into glyphRects; a value outside the list highlights nothing.
     */
    public int selectedIndex;

    public KeyPopupView(ContextWrapper contextWrapper, Params params) {
        super(contextWrapper);
        Intrinsics.checkNotNullParameter(params, "params");
        this.params = params;
        List obj = EmptyList.INSTANCE;
        this.glyphRects = obj;
        this.labels = obj;
        this.fillPaint = new Paint(1);
        Paint paint2 = new Paint(1);
        paint2.setStyle(Paint.Style.STROKE);
        this.strokePaint = paint2;
        Paint paint3 = new Paint(1);
        paint3.setTextAlign(Paint.Align.CENTER);
        this.textPaint = paint3;
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so accessibility services skip this view.
        this.setImportantForAccessibility(2);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Theme th = this.theme;
        float left, top, right, bottom;
        // The bound loops below read the first rect before comparing, which holds because the list
        // is not empty here.
        if (th != null && !((List) this.glyphRects).isEmpty()) {
            float padding = ViewUtils.dpFloatToPx(this, this.params.popupPaddingDp);
            Iterator it = ((Iterable) this.glyphRects).iterator();
            if (!it.hasNext()) {
                throw new NoSuchElementException();
            }
            left = ((RectF) it.next()).left;
            while (it.hasNext()) {
                left = Math.min(left, ((RectF) it.next()).left);
            }
            it = ((Iterable) this.glyphRects).iterator();
            if (!it.hasNext()) {
                throw new NoSuchElementException();
            }
            top = ((RectF) it.next()).top;
            while (it.hasNext()) {
                top = Math.min(top, ((RectF) it.next()).top);
            }
            it = ((Iterable) this.glyphRects).iterator();
            if (!it.hasNext()) {
                throw new NoSuchElementException();
            }
            right = ((RectF) it.next()).right;
            while (it.hasNext()) {
                right = Math.max(right, ((RectF) it.next()).right);
            }
            it = ((Iterable) this.glyphRects).iterator();
            if (!it.hasNext()) {
                throw new NoSuchElementException();
            }
            bottom = ((RectF) it.next()).bottom;
            while (it.hasNext()) {
                bottom = Math.max(bottom, ((RectF) it.next()).bottom);
            }
            // The union of all rects grown by padding on each side, e.g. rects spanning x 10..90
            // with 8 px padding give a panel from 2 to 98.
            RectF bgRect = new RectF(left - padding, top - padding, right + padding, bottom + padding);
            float rPx = ViewUtils.dpFloatToPx(this, this.params.panelCornerDp);
            Paint fill = this.fillPaint;
            fill.setColor(th.colorOf("candidateBarBackground"));
            canvas.drawRoundRect(bgRect, rPx, rPx, this.fillPaint);
            Paint stroke = this.strokePaint;
            stroke.setColor(th.colorOf("separator"));
            stroke.setStrokeWidth(ViewUtils.dpFloatToPx(this, 1.0f));
            canvas.drawRoundRect(bgRect, rPx, rPx, this.strokePaint);
            Paint text = this.textPaint;
            // Unit 2 is COMPLEX_UNIT_SP, so the 22 text size follows the user's font scale.
            text.setTextSize(TypedValue.applyDimension(2, 22.0f, this.getResources().getDisplayMetrics()));
            int i = 0;
            Iterator it2 = ((Iterable) this.glyphRects).iterator();
            while (it2.hasNext()) {
                RectF rt = (RectF) it2.next();
                // The highlight is filled before the label so the text stays on top of it.
                if (i == this.selectedIndex) {
                    fill.setColor(th.colorOf("keyPressedBackground"));
                    canvas.drawRoundRect(rt, ViewUtils.dpFloatToPx(this, 4.0f), ViewUtils.dpFloatToPx(this, 4.0f), this.fillPaint);
                }
                text.setColor(th.colorOf(i == this.selectedIndex ? "selected" : "primaryText"));
                String lbl = (String) CollectionsKt.getOrNull(this.labels, i);
                if (lbl != null) {
                    // Centres the glyph box vertically: with ascent -20 and descent 6 the baseline
                    // sits 7 px below centerY.
                    float baseline = rt.centerY() - (text.getFontMetrics().ascent + text.getFontMetrics().descent) / 2;
                    canvas.drawText(lbl, rt.centerX(), baseline, text);
                }
                i++;
            }
        }
    }
}
