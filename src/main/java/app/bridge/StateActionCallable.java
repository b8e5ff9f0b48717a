/*
 * Callable bound to a CaptchaView that drives its state changes. Kind 0 shows the error. Kind 1
 * cancels a showing captcha by reporting a null param. Any other kind ends loading and, if a
 * request is pending, starts verification in the web view. Throwables leave a() unchanged through
 * sneakyThrow.
 */
package app.bridge;

import android.view.View;
import android.webkit.WebView;

import kotlin.Unit;

import org.json.JSONObject;

public final class StateActionCallable implements C.a_2 {
    public final int kind;
    public final CaptchaView owner;

    public StateActionCallable(CaptchaView captchaView, int i) {
        this.kind = i;
        this.owner = captchaView;
    }

    @Override
    public final Object a() {
        try {
            switch (this.kind) {
                case 0:
                    this.owner.showError();
                    return Unit.INSTANCE;
                case 1:
                    CaptchaView captchaView = this.owner;
                    // Cancelling has effect only while SHOWING. Unlike MultiActionCallable kind 0,
                    // this path sets the state to READY itself and does not start a new captcha
                    // load.
                    if (captchaView.state == CaptchaState.SHOWING) {
                        View view = captchaView.webView;
                        if (view != null) {
                            view.setVisibility(4);
                        }
                        captchaView.state = CaptchaState.READY;
                        captchaView.complete(new JSONObject().put("param", JSONObject.NULL));
                    }
                    return Unit.INSTANCE;
                default:
                    CaptchaView captchaView2 = this.owner;
                    // Only a LOADING captcha moves on; in any other state the call does nothing.
                    if (captchaView2.state == CaptchaState.LOADING) {
                        captchaView2.state = CaptchaState.READY;
                        // Without a pending request, the captcha simply stays READY. With one, a
                        // missing web view shows the error instead.
                        if (captchaView2.pending != null) {
                            WebView view2 = captchaView2.webView;
                            if (view2 == null) {
                                captchaView2.showError();
                            } else {
                                // The timeout is cancelled before verification starts, so it
                                // cannot fire on a captcha that is already showing.
                                captchaView2.handler.removeCallbacks(captchaView2.timeoutTask);
                                captchaView2.state = CaptchaState.SHOWING;
                                // Calls the page's zcVerify function with no result callback; the
                                // outcome comes back through other callbacks.
                                view2.evaluateJavascript("zcVerify()", null);
                            }
                        }
                    }
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
