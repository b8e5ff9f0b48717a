package app.bridge;

import app.handwriting.InkStyle;

/**
 * Maps point i of a flat stroke {x0, y0, x1, y1, ...} to its row in the handwriting bitmap:
 * (y - frame.positionY) * frame.radius, where the frame holds the origin and the scale.
 */
public final class HandwritingEngine implements C.l_2 {
    public final float[] stroke;
    public final InkStyle frame;

    /** kind is the merged function's branch; 2 is this one, the only one used. */
    public HandwritingEngine(float[] stroke, InkStyle frame, int kind) {
        this.stroke = stroke;
        this.frame = frame;
    }

    @Override
    public final Object b(Object index) {
        int i = ((Number) index).intValue();
        return (this.stroke[i * 2 + 1] - this.frame.positionY) * this.frame.radius;
    }
}
