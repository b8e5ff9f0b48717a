/*
 * Ties a pre-draw listener to a view's attachment. On attach it registers the listener with the
 * view's current ViewTreeObserver and requests insets; on detach it removes the listener.
 */
package app.ime;

import android.view.View;
import android.view.ViewTreeObserver;

public final class PreDrawAttachListener implements View.OnAttachStateChangeListener {
    public final ViewTreeObserver.OnPreDrawListener listener;

    public PreDrawAttachListener(ViewTreeObserver.OnPreDrawListener panelPreDrawListener) {
        this.listener = panelPreDrawListener;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        view.getViewTreeObserver().addOnPreDrawListener(listener);
        view.requestApplyInsets();
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        view.getViewTreeObserver().removeOnPreDrawListener(listener);
    }
}
