/*
 * Draws a named icon across the view's whole bounds, using the hint panel's icon engine and the
 * panel's current primary and secondary text colours.
 */
package keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class NamedIconView extends View {
    public final GestureHintPanel panel;
    public String name;

    public NamedIconView(String name, GestureHintPanel panel, Context context) {
        super(context);
        this.panel = panel;
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // A name the engine has no icon for leaves the view blank, and drawIcon is not called.
        if (this.panel.engine.icons.containsKey(this.name)) {
            String name = this.name;
            RectF bounds = new RectF(0f, 0f, (float)this.getWidth(), (float)this.getHeight());
            int primaryColor = this.panel.primaryTextColor;
            int secondaryColor = this.panel.secondaryTextColor;
            this.panel.engine.drawIcon(canvas, name, bounds, primaryColor, secondaryColor, false);
        }
    }

    /**
     * Does not invalidate, so the new name shows only on the next redraw.
     */
    public final void setName(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.name = str;
    }
}
