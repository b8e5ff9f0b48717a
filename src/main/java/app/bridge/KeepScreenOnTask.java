/*
 * Switches the activity window's keep-screen-on flag according to a boolean fixed at construction.
 */
package app.bridge;

import cn.mivirix.app.ShellActivity;

/**
 * Adds or clears [Window.FLAG_KEEP_SCREEN_ON] on the host window.
 */
public final class KeepScreenOnTask implements Runnable {
    public final boolean keepScreenOn;
    public final ShellActivity activity;

    public KeepScreenOnTask(boolean keepScreenOn, ShellActivity activity) {
        this.keepScreenOn = keepScreenOn;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // true adds the flag and false clears it; clearing a flag that is not set leaves the
        // window as it was.
        if (keepScreenOn) {
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
