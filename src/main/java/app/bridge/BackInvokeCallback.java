/*
 * Forwards the system back gesture to the owning ShellActivity's handleBack, so predictive-back
 * dispatch and the activity's own back handling share one path.
 */
package app.bridge;

import android.window.OnBackInvokedCallback;

import cn.mivirix.app.ShellActivity;

import java.util.List;

public final class BackInvokeCallback implements OnBackInvokedCallback {
   public final ShellActivity activity;

   public BackInvokeCallback(ShellActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onBackInvoked() {
      ShellActivity owner = this.activity;
      List labels = ShellActivity.sizeLabels;
      owner.handleBack();
   }
}
