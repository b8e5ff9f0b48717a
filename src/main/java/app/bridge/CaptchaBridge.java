/*
 * Exposes the captcha page's JavaScript callbacks (close, error, ready, success) and turns each
 * into a callable that is posted to the view's main-thread handler. Each bridge is bound to the
 * load id it was created with. A call is dropped when the view has started a newer load, or when
 * an earlier call from this bridge is still waiting to run, because the completed flag is cleared
 * only when the posted task runs.
 */
package app.bridge;

import android.webkit.JavascriptInterface;


import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CaptchaBridge {
   public final CaptchaView view;
   public final int loadId;
   public final AtomicBoolean completed = new AtomicBoolean();

   public CaptchaBridge(CaptchaView view, int loadId) {
      this.view = view;
      this.loadId = loadId;
   }

   // only the first callback of the current page load is handed to the main thread
   public final void deliver(C.a_2 complete) {
      if(this.loadId == this.view.loadId && this.completed.compareAndSet(false, true)) {
         CaptchaView view = this.view;
         view.handler.post(new DispatchTask(this, view, complete, 0));
      }
   }

   @JavascriptInterface
   public final void close() {
      this.deliver(new StateActionCallable(this.view, 1));
   }

   @JavascriptInterface
   public final void error() {
      this.deliver(new StateActionCallable(this.view, 0));
   }

   @JavascriptInterface
   public final void ready() {
      this.deliver(new StateActionCallable(this.view, 2));
   }

   @JavascriptInterface
   public final void success(String param) {
      Intrinsics.checkNotNullParameter(param, "param");
      this.deliver(new MultiActionCallable(this.view, param, 0));
   }
}
