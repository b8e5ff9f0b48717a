/*
 * View whose dispatchHoverEvent returns false for every hover event without calling super, so the
 * view's own hover handling never runs.
 */
package keyboard;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class HoverIgnoringView extends View {
    @Override
    public final boolean dispatchHoverEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        return false;
    }

    public HoverIgnoringView(Context context) {
        super(context);
    }
}
