/*
 * ContentObserver that tells the shell activity's page about input-method changes. When the
 * activity is waiting for a particular IME status and that status turns true, it brings the
 * activity back to the front. Callbacks arrive on the Handler given to the constructor.
 */
package app.bridge;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

import cn.mivirix.app.ShellActivity;

import java.util.List;

import org.json.JSONObject;

public final class ImeChangeObserver extends ContentObserver {
    public final ShellActivity activity;

    public ImeChangeObserver(ShellActivity shellActivity, Handler handler) {
        super(handler);
        this.activity = shellActivity;
    }

    @Override
    public final void onChange(boolean z) {
        try {
            ShellActivity shellActivity = this.activity;
            List list = ShellActivity.sizeLabels;
            // Every change sends ime.changed with an empty JSON payload, whether or not a status
            // check is pending.
            shellActivity.sendEvent("ime.changed", new JSONObject());
            String pendingImeCheck = this.activity.pendingImeCheck;
            // pendingImeCheck names a key in the imeStatus JSON. It is cleared before the relaunch
            // so later change events do not start the activity again.
            if (pendingImeCheck != null && this.activity.imeStatus().getBoolean(pendingImeCheck)) {
                this.activity.pendingImeCheck = null;
                this.activity.startActivity(new Intent(this.activity, (Class<?>) ShellActivity.class).addFlags(606076928));
            }
        } catch (Throwable thrown) {
            // Checked exceptions from the JSON calls are rethrown unchanged, not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
