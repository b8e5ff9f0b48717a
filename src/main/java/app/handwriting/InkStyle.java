/*
 * Immutable set of drawing values fixed at construction: a point given as positionX and positionY,
 * a radius, a packed ARGB color and a stroke width.
 */
package app.handwriting;

public final class InkStyle {
    public final float positionX;
    public final float positionY;
    public final float radius;
    public final int colorArgb;
    public final float strokeWidth;

    public InkStyle(float positionX, float positionY, float radius, int colorArgb, float strokeWidth) {
        this.positionX = positionX;
        this.positionY = positionY;
        this.radius = radius;
        this.colorArgb = colorArgb;
        this.strokeWidth = strokeWidth;
    }
}
