/*
 * Lays out a grid of square, rounded cells centred in a rectangle and paints one tinted cell per
 * draw call. The constructor multiplies cell size, gap and corner radius by scale, and pitch is
 * one scaled cell plus one scaled gap. Call layoutIn before draw, because draw places a cell only
 * from offsetX, offsetY and pitch and never checks rows or columns. Every draw call reuses the
 * shared bounds rectangle and paint.
 */
package app.blur;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public final class CandidateHighlight {
    public final float scale;
    public int columns;
    public float cellWidth;
    public float gap;
    public float pitch;
    public float cornerRadius;
    public final RectF bounds;
    public final Paint paint;
    public int rows;
    public float offsetX;
    public float offsetY;

    public CandidateHighlight(float cellSize, float gap, float cornerRadius, float scale) {
        this.scale = scale;
        this.bounds = new RectF();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.cellWidth = cellSize * scale;
        this.gap = gap * scale;
        this.pitch = this.cellWidth + this.gap;
        this.cornerRadius = cornerRadius * scale;
    }

    public final void draw(Canvas canvas, int r, int c, int argb, float alpha) {
        // A zero or negative alpha draws nothing and leaves bounds and paint untouched.
        if (alpha <= 0.0f) {
            return;
        }
        RectF rect = this.bounds;
        float left = this.offsetX + (c * this.pitch);
        float top = this.offsetY + (r * this.pitch);
        rect.set(left, top, left + this.cellWidth, top + this.cellWidth);
        // Alpha above 1 is clamped to 1, so a cell never gets more than the colour's own opacity;
        // colour alpha 200 with alpha 0.5 paints at 100.
        Paint fill = this.paint;
        // 按 alpha 缩放颜色原有的透明度，RGB 保持不变
        fill.setColor((argb & 0xffffff) | ((int) ((argb >>> 24) * (alpha > 1.0f ? 1.0f : alpha)) << 24));
        canvas.drawRoundRect(rect, this.cornerRadius, this.cornerRadius, fill);
    }

    public final void layoutIn(RectF area) {
        // A count n fits when n*pitch - gap <= width, so gap is added before dividing; 0.001
        // absorbs float rounding. Cell 10, gap 2 and width 46 give (46+2)/12 = 4 columns; an area
        // smaller than one cell still yields 1.
        this.columns = Math.max(1, (int) (((area.width() + this.gap) / this.pitch) + 0.001f));
        this.rows = Math.max(1, (int) (((area.height() + this.gap) / this.pitch) + 0.001f));
        // The grid spans count*pitch - gap; four columns span 46, so offsetX is centerX - 23.
        this.offsetX = area.centerX() - (((this.columns * this.pitch) - this.gap) / 2);
        this.offsetY = area.centerY() - (((this.rows * this.pitch) - this.gap) / 2);
    }
}
