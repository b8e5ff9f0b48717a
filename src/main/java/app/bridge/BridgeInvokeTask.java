/*
 * Runs one bridge method on the executor that BridgeCallTask chose and sends its outcome back
 * through the UI thread. A throw from invokeMethod is wrapped in Failure, so a reply is always
 * posted; the delivery itself happens in UiUpdateTask kind 0.
 */
package app.bridge;

import kotlin.Result.Failure;

import cn.mivirix.app.ShellActivity;

import org.json.JSONObject;
import kotlin.text.StringsKt;

/**
 * Runs a bridge method off the UI thread and delivers its result on the UI thread.
 */
public final class BridgeInvokeTask implements Runnable {
    public final String method;
    public final ShellActivity activity;
    public final JSONObject params;
    public final int requestId;

    public BridgeInvokeTask(JsBridge bridge, String method, ShellActivity activity, JSONObject params, int requestId) {
        this.method = method;
        this.activity = activity;
        this.params = params;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        Object payload;
        try {
            payload = ShellActivity.invokeMethod(activity, method, params);
        } catch (Throwable t) {
            payload = new Failure(t);
        }
        // For account. methods, the error of a failed call is also passed to recordAccountError
        // before the reply is posted.
        if (StringsKt.startsWith(method, "account.", false)) {
            Throwable error = p.d_2.a(payload);
            if (error != null) {
                activity.recordAccountError(method, error);
            }
        }
        final Object result = payload;
        activity.runOnUiThread(new UiUpdateTask(activity, requestId, result, 0));
    }
}
