/*
 * One WebViewClient serves two hosts, chosen by kind. Kind 0 drives the captcha WebView of a
 * CaptchaView target, and any other kind drives a ShellActivity's main WebView. For the captcha,
 * requests to the captcha page path are answered by the view's resources, all navigation is
 * blocked, and a renderer loss reports an error and discards the WebView. For the activity,
 * requests go to interceptAsset, only the app-asset host may load inside the view, and a renderer
 * loss removes the view and then finishes or recreates the activity.
 */
package app.bridge;

import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.mivirix.app.ShellActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class CaptchaWebViewClient extends WebViewClient {
   public final int kind;
   public final Object target;

   public CaptchaWebViewClient(int kind, Object target) {
      super();
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      switch(this.kind) {
      case 0:
         Intrinsics.checkNotNullParameter(view, "view");
         Intrinsics.checkNotNullParameter(request, "request");
         Uri url = request.getUrl();
         Intrinsics.checkNotNullExpressionValue(url, "getUrl(...)");
         Object response = null;
         // Requests that do not match the captcha host and path return null, which lets the
         // WebView load them normally.
         if(CaptchaView.isCaptchaUri((CaptchaView)this.target, url)) {
            C.l_2 resources = ((CaptchaView)this.target).resources;
            Uri requestUrl = request.getUrl();
            Intrinsics.checkNotNullExpressionValue(requestUrl, "getUrl(...)");
            response = (WebResourceResponse)resources.invoke(requestUrl);
         }

         return (WebResourceResponse)response;
      default:
         Intrinsics.checkNotNullParameter(view, "view");
         Intrinsics.checkNotNullParameter(request, "request");
         Uri pageUrl = request.getUrl();
         Intrinsics.checkNotNullExpressionValue(pageUrl, "getUrl(...)");
         return ShellActivity.interceptAsset((ShellActivity)this.target, pageUrl);
      }
   }

   @Override
   public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      int kind = this.kind;
      Object target = this.target;
      Intrinsics.checkNotNullParameter(view, "view");
      Intrinsics.checkNotNullParameter(detail, "detail");
      ShellActivity activity;
      switch(kind) {
      // showError runs first while the WebView still exists, so it can hide it and fail the
      // pending request; destroyWebView then drops it. Returning true tells the system the loss
      // was handled, so the app process is not killed.
      case 0:
         ((CaptchaView)target).showError();
         ((CaptchaView)target).destroyWebView();
         return true;
      default:
         List labels = ShellActivity.sizeLabels;
         activity = (ShellActivity)target;
         // Saves the current route into pendingRoute before the view is torn down.
         activity.pendingRoute = activity.currentRoute();
         ViewGroup group;
         if(view.getParent() instanceof ViewGroup) {
            group = (ViewGroup)view.getParent();
         } else {
            group = null;
         }

         if(group != null) {
            group.removeView(view);
         }

         view.destroy();
         // A real renderer crash finishes the activity; a renderer the system killed, for example
         // to reclaim memory, leads to a recreate instead.
         if(detail.didCrash()) {
            activity.finish();
            return true;
         }

         activity.recreate();
         return true;
      }
   }

   @Override
   public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      switch(this.kind) {
      case 0:
         Intrinsics.checkNotNullParameter(view, "view");
         Intrinsics.checkNotNullParameter(request, "request");
         // Every navigation inside the captcha WebView is refused.
         return true;
      default:
         Intrinsics.checkNotNullParameter(view, "view");
         Intrinsics.checkNotNullParameter(request, "request");
         // Returns true, which blocks the load in this view, for any host other than the app-asset
         // host.
         return Intrinsics.areEqual(request.getUrl().getHost(), "appassets.androidplatform.net") ^ true;
      }
   }
}
