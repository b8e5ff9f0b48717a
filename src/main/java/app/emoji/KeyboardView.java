/*
 * Draws the panel's circular back button. The circle is sized to the smaller side and filled with
 * owner.theme's pressed or normal function key color. A left-pointing chevron is stroked on top in
 * primaryText. Taps go to a ClickDispatcher built with 3 and the owner. QuickPanelView switches
 * the description between returning to the keyboard and returning to the panel.
 */
package app.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import app.action.Theme;
import keyboard.ClickDispatcher;
import kotlin.jvm.internal.Intrinsics;

/** 返回键盘按钮：手绘向左箭头。 */
public final class KeyboardView extends View {
    public final QuickPanelView owner;

    public KeyboardView(QuickPanelView owner) {
        super(owner.getContext());
        this.owner = owner;
        setClickable(true);
        setContentDescription("返回键盘");
        setOnClickListener(new ClickDispatcher(3, owner));
    }

    @Override
    public final void drawableStateChanged() {
        // Redraws on each drawable state change so the pressed fill shows while a finger is down
        // and clears on release.
        super.drawableStateChanged();
        invalidate();
    }

    /**
     * The paints and the path are created once and reused on every draw rather than allocated
     * inside onDraw.
     */
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public final Path path = new Path();

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Theme theme = owner.theme;
        // Nothing is painted until the panel has received a theme through applyTheme.
        if (theme == null) return;

        float w = getWidth();
        float h = getHeight();

        fillPaint.setColor(theme.colorOf(isPressed() ? "functionKeyPressedBackground" : "functionKeyBackground"));
        float radius = Math.min(getWidth(), getHeight()) / 2.0f;
        canvas.drawCircle(w / 2.0f, h / 2.0f, radius, fillPaint);

        strokePaint.setColor(theme.colorOf("primaryText"));
        strokePaint.setStrokeWidth(ViewUtils.dpFloatToPx(this, 2.0f));

        // The chevron is s wide and 2s tall, with its tip s/2 left of centre. At 5dp and density
        // 2, s is 10px, so the points are (cx+5, cy-10), (cx-5, cy) and (cx+5, cy+10).
        float s = ViewUtils.dpFloatToPx(this, 5.0f);
        // Resets the shared path so lines from earlier frames do not accumulate.
        path.reset();
        // 绘制向左箭头。
        path.moveTo(getWidth() / 2.0f + s / 2, getHeight() / 2.0f - s);
        path.lineTo(getWidth() / 2.0f - s / 2, getHeight() / 2.0f);
        path.lineTo(getWidth() / 2.0f + s / 2, getHeight() / 2.0f + s);
        canvas.drawPath(path, strokePaint);
    }
}
