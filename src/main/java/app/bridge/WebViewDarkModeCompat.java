/*
 * Static wrappers for framework calls that need newer API levels: a predefined click vibration and
 * three ways to stop forced dark rendering, on a View, a WebView and WebView settings.
 */
package app.bridge;

import android.os.VibrationEffect;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public abstract class WebViewDarkModeCompat {
    public static VibrationEffect createPredefinedVibration() {
        return VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK);
    }

    public static void disableForceDark(View view) {
        view.setForceDarkAllowed(false);
    }

    public static void disableWebViewForceDark(WebView webView) {
        webView.setForceDarkAllowed(false);
    }

    public static void setForceDarkOff(WebSettings webSettings) {
        // 0 is WebSettings.FORCE_DARK_OFF.
        webSettings.setForceDark(0);
    }
}
