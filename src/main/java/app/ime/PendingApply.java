/*
 * Delivers one audio level reading to a listener when run, together with the minimum and maximum
 * dBFS bounds held by a style.
 */
package app.ime;

import app.action.DotMatrixStyle;
import cn.mivirix.ime.MiviRixImeService;

import java.util.Set;

/** Passes an audio level and the style's dBFS range to a listener. */
public final class PendingApply implements Runnable {
    public final LevelListener target;
    public final float value;
    public final DotMatrixStyle style;

    public PendingApply(LevelListener target, float value, DotMatrixStyle style) {
        this.target = target;
        this.value = value;
        this.style = style;
    }

    @Override
    public final void run() {
        Set set = MiviRixImeService.routePaths;
        Float level = value;
        DotMatrixStyle style = this.style;
        // Both bounds are read from the style when the task runs, not when it is constructed.
        Float levelMinDbfs = style.levelMinDbfs;
        Float levelMaxDbfs = style.levelMaxDbfs;
        target.updateLevel(level, levelMinDbfs, levelMaxDbfs);
    }
}
