/*
 * Draws one quick-panel tile and turns touches into taps. onDraw paints a rounded box in the panel
 * theme's colors, an icon drawn by panel.onCommit for tool.id, and the label below it. The
 * selected state, set by QuickPanelView.applyTheme, thickens and recolors the border. A release
 * inside the view calls performClick, which runs tool.onTap.
 */
package app.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.action.Theme;
import kotlin.jvm.internal.Intrinsics;

/** 工具格：圆角框 + 图标 + 中文标签，负责绘制、按压与点击。 */
public final class ToolButton extends View {
    public final QuickPanelView panel;
    public final ToolItem tool;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();

    public ToolButton(QuickPanelView panel, ToolItem tool) {
        super(panel.getContext());
        Intrinsics.checkNotNullParameter(tool, "tool");
        this.panel = panel;
        this.tool = tool;
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
        setContentDescription(tool.label);
    }

    /**
     * Redraws whenever the pressed or selected state changes so the fill and border follow it.
     */
    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        QuickPanelView panel = this.panel;
        Theme theme = panel.theme;
        // Nothing is drawn until the panel has a theme.
        if (theme == null) return;

        float w = getWidth();
        float h = getHeight();
        float radius = ViewUtils.dpFloatToPx(this, 14.0f);

        // 圆角底
        fillPaint.setColor(theme.colorOf(isPressed() ? "functionKeyPressedBackground" : "functionKeyBackground"));
        canvas.drawRoundRect(0.0f, 0.0f, w, h, radius, radius, fillPaint);

        // 描边（选中态用强调色加粗）
        strokePaint.setColor(isSelected() ? theme.colorOf("selected") : theme.colorWithOpacity("secondaryText", 0.4f));
        strokePaint.setStrokeWidth(ViewUtils.dpFloatToPx(this, isSelected() ? 2.0f : 1.0f));
        // Insets the stroke by half its width so the border stays inside the view. A 2dp border at
        // density 2 is 4px wide and is inset 2px.
        float half = strokePaint.getStrokeWidth() / 2.0f;
        canvas.drawRoundRect(half, half, w - half, h - half, radius, radius, strokePaint);

        textPaint.setTextSize(ViewUtils.dpFloatToPx(this, 12.0f));
        textPaint.setColor(theme.colorOf("primaryText"));
        float gap = ViewUtils.dpFloatToPx(this, 6.0f);
        float textHeight = textPaint.descent() - textPaint.ascent();
        // The icon is at most 24dp but shrinks to fit the height left after the label, the gap and
        // 8dp, with a floor of 12dp. For example, h=60, text height 16 and gap 6 at density 1
        // leave 30, so the icon is 24 and top is (60-24-6-16)/2 = 7.
        float iconBox = Math.min(ViewUtils.dpFloatToPx(this, 24.0f),
                h - textHeight - gap - ViewUtils.dpFloatToPx(this, 8.0f));
        float icon = iconBox < ViewUtils.dpFloatToPx(this, 12.0f) ? ViewUtils.dpFloatToPx(this, 12.0f) : iconBox;
        float top = (h - icon - gap - textHeight) / 2.0f;

        bounds.set(w / 2.0f - icon / 2.0f, top, w / 2.0f + icon / 2.0f, top + icon);
        panel.onCommit.drawText(canvas, tool.id, bounds, textPaint.getColor(), textPaint.getColor());
        // The ascent is negative, so subtracting it places the baseline so that the label's top
        // sits just below the gap under the icon.
        canvas.drawText(tool.label, w / 2.0f, top + icon + gap - textPaint.ascent(), textPaint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true); // 手动管理按压态
                panel.keyHandler.a();
                // Returning true on down keeps the following move, up and cancel events coming to
                // this view.
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                // Only a release inside the view's bounds counts as a tap. Dragging off and then
                // lifting does not fire it.
                if (0.0f <= e.getX() && e.getX() <= getWidth()
                        && 0.0f <= e.getY() && e.getY() <= getHeight()) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
        }
        // Every other event, such as a move, is consumed without any effect.
        return true;
    }

    @Override
    public final boolean performClick() {
        // Calling super.performClick keeps the standard click handling, such as the accessibility
        // event and any listener, before the tool's tap action runs.
        super.performClick();
        tool.onTap.a();
        return true;
    }
}
