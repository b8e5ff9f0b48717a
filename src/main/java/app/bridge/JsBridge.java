package app.bridge;

import android.webkit.JavascriptInterface;

import cn.mivirix.app.ShellActivity;

/**
 * JavaScript interface of the shell's WebView; calls are dispatched on the UI thread.
 */
public final class JsBridge {
    public final ShellActivity activity;

    public JsBridge(ShellActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void call(int requestId, String method, String params) {
        ShellActivity activity = this.activity;
        // JavascriptInterface methods run off the UI thread, so the call is moved onto it.
        // requestId is passed through so the page can match the reply.
        activity.runOnUiThread(new BridgeCallTask(activity, params, method, requestId, this, 0));
    }
}
