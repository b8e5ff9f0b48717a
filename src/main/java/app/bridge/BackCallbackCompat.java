/*
 * Static helpers for framework calls from newer API levels: one stops algorithmic darkening of
 * WebView content, the other registers a back callback.
 */
package app.bridge;

import android.webkit.WebSettings;
import android.window.OnBackInvokedDispatcher;

public abstract class BackCallbackCompat {
    public static void disableAlgorithmicDarkening(WebSettings webSettings) {
        webSettings.setAlgorithmicDarkeningAllowed(false);
    }

    public static void registerBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, BackInvokeCallback backInvokeCallback) {
        // Priority 0 is the dispatcher's default priority.
        onBackInvokedDispatcher.registerOnBackInvokedCallback(0, backInvokeCallback);
    }
}
