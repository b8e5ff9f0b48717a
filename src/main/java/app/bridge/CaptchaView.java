/*
 * Hosts a WebView that is created on first use and kept invisible, loads the captcha page from the
 * app-asset host, and reports one result per pending request back to the shell activity.
 * loadCaptcha creates or reuses the WebView, increments loadId and attaches a fresh bridge, so
 * callbacks from older loads are ignored. complete, cancelPending and showError all end the
 * pending request. Each removes the timeout task and hands the result to
 * ShellActivity.deliverResult at most once, since pending is cleared before delivery.
 * destroyWebView drops the view and resets state to NONE.
 */
package app.bridge;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.mivirix.app.ShellActivity;

import kotlin.Result.Failure;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class CaptchaView {
   public final FrameLayout container;
   public final C.l_2 resources;
   public final Uri captchaUrl;
   public final Handler handler;
   public CaptchaState state;
   public String pageUrl;
   /**
    * Volatile because bridge callbacks compare against it from the JavaScript interface thread
    * while loadCaptcha increments it.
    */
   public volatile int loadId;
   /**
    * Request waiting for a captcha result; while it is null, complete only removes the timeout
    * task and delivers nothing.
    */
   public ResultReporter pending;
   public WebView webView;
   public final ActionRunnable timeoutTask;

   public CaptchaView(FrameLayout container, C.l_2 resources) {
      this.container = container;
      this.resources = resources;
      this.captchaUrl = Uri.parse("https://appassets.androidplatform.net/ui/captcha.html");
      this.handler = new Handler(Looper.getMainLooper());
      this.state = CaptchaState.NONE;
      this.timeoutTask = new ActionRunnable(0, this);
   }

   /**
    * Matches on host and path only, so query parameters such as prefix and sceneId do not affect
    * the match.
    */
   public static final boolean isCaptchaUri(CaptchaView view, Uri uri) {
      Uri captchaUrl = view.captchaUrl;
      return Intrinsics.areEqual(uri.getHost(), captchaUrl.getHost()) && Intrinsics.areEqual(uri.getPath(), captchaUrl.getPath());
   }

   public final void complete(Object param) {
      this.handler.removeCallbacks(this.timeoutTask);
      ResultReporter reporter = this.pending;
      if(reporter != null) {
         // Cleared before delivering, so a later success, error or cancel finds nothing pending
         // and delivers nothing.
         this.pending = null;
         ShellActivity.deliverResult(reporter.activity, reporter.requestId, param);
      }
   }

   /**
    * Returns false when nothing is pending. Otherwise it reloads the page if the captcha was on
    * screen, hides the view, and delivers an object whose param is JSON null.
    */
   public final boolean cancelPending() {
      if(this.pending == null) {
         return false;
      } else {
         if(this.state == CaptchaState.SHOWING) {
            this.loadCaptcha();
         }

         WebView view = this.webView;
         if(view != null) {
            view.setVisibility(4);
         }

         try {
            this.complete(new JSONObject().put("param", JSONObject.NULL));
         } catch (JSONException e) {
            throw sneakyThrow(e);
         }
         return true;
      }
   }

   public final void destroyWebView() {
      WebView view = this.webView;
      if(view != null) {
         this.webView = null;
         // Because webView is now null, the next loadCaptcha builds a new WebView instead of
         // reusing this one.
         this.state = CaptchaState.NONE;
         ViewParent parent = view.getParent();
         ViewGroup group = null;
         if(parent instanceof ViewGroup) {
            group = (ViewGroup)parent;
         }

         if(group != null) {
            group.removeView(view);
         }

         view.destroy();
      }
   }

   public final void showError() {
      String message;
      // The message depends on whether the page had already been shown. If it had, the check
      // itself failed; if not, the page never finished loading.
      if(this.state == CaptchaState.SHOWING) {
         message = "人机验证出错了，请稍后再试";
      } else {
         message = "人机验证加载不了，请检查网络后再试";
      }

      WebView view = this.webView;
      if(view != null) {
         view.setVisibility(4);
      }

      this.state = CaptchaState.NONE;
      // Delivered as a kotlin Result failure wrapping IllegalStateException, so the receiver gets
      // an error rather than a value.
      this.complete(new Failure(new IllegalStateException(message)));
   }

   public final void loadCaptcha() {
      String url = this.pageUrl;
      // Without a page URL nothing is loaded and state stays unchanged.
      if(url != null) {
         WebView current = this.webView;
         WebView view = current;
         if(current == null) {
            FrameLayout container = this.container;
            Context context = container.getContext();
            view = new WebView(context);
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setAllowFileAccess(false);
            view.getSettings().setAllowContentAccess(false);
            view.getSettings().setTextZoom(100);
            view.getSettings().setSupportZoom(false);
            view.getSettings().setDisplayZoomControls(false);
            int sdk = Build.VERSION.SDK_INT;
            if(sdk >= 29) {
               WebViewDarkModeCompat.disableWebViewForceDark(view);
            }

            if(sdk >= 33) {
               BackCallbackCompat.disableAlgorithmicDarkening(view.getSettings());
            } else if(sdk >= 29) {
               WebViewDarkModeCompat.setForceDarkOff(view.getSettings());
            }

            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
            view.setImportantForAutofill(8);
            // Transparent background, and invisible (value 4) until the page is shown; the
            // match-parent layout fills the container.
            view.setBackgroundColor(0);
            view.setVisibility(4);
            view.setWebViewClient(new CaptchaWebViewClient(0, this));
            container.addView(view, new FrameLayout.LayoutParams(-1, -1));
            this.webView = view;
         }

         this.state = CaptchaState.LOADING;
         // Each load gets a new id, so bridges created for earlier loads now fail their loadId
         // check.
         ++this.loadId;
         int id = this.loadId;
         // A new bridge is registered under the same name on every load, so the page loaded next
         // talks to a bridge carrying the current id.
         view.addJavascriptInterface(new CaptchaBridge(this, id), "zcCaptcha");
         view.loadUrl(url);
      }
   }

   // rethrows a checked exception unchanged without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
