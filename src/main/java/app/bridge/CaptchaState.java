/*
 * Lifecycle of the captcha WebView, from none through loading and ready to showing.
 */
package app.bridge;

public enum CaptchaState {
   NONE,
   LOADING,
   READY,
   SHOWING;
}
