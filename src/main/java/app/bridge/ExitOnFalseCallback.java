package app.bridge;

import android.webkit.ValueCallback;

import cn.mivirix.app.ShellActivity;

import java.util.List;

public final class ExitOnFalseCallback implements ValueCallback {
   public final ShellActivity activity;

   public ExitOnFalseCallback(ShellActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onReceiveValue(Object value) {
      String it = (String) value;
      List labels = ShellActivity.sizeLabels;
      // The activity stays open only when D.h_2.a accepts the value against "true"; otherwise it
      // finishes.
      if (!D.h_2.a(it, "true")) {
         this.activity.finish();
      }

   }
}
