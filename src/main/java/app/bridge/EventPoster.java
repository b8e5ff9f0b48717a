/*
 * Runs on the UI thread (ImeCallback posts it with runOnUiThread) and sends one event to the page
 * through ShellActivity.sendEvent with the stored JSON payload. Kind 0 sends "packs.changed"; any
 * other kind sends "app.download".
 */
package app.bridge;

import cn.mivirix.app.ShellActivity;

import java.util.List;

import org.json.JSONObject;

/** 在主线程上把事件发给页面。 */
public final class EventPoster implements Runnable {

    /**
     * Only 0 is special; every other value, such as the 1 used for download progress, picks the
     * download event.
     */
    public final int kind;
    public final ShellActivity activity;
    public final JSONObject payload;

    public EventPoster(ShellActivity shellActivity, JSONObject jSONObject, int kind) {
        this.kind = kind;
        this.activity = shellActivity;
        this.payload = jSONObject;
    }

    @Override
    public final void run() {
        JSONObject jSONObject = this.payload;
        ShellActivity shellActivity = this.activity;
        switch (this.kind) {
            case 0: {
                List list = ShellActivity.sizeLabels;
                shellActivity.sendEvent("packs.changed", jSONObject);
                return;
            }
            default: {
                List list = ShellActivity.sizeLabels;
                shellActivity.sendEvent("app.download", jSONObject);
                return;
            }
        }
    }
}
