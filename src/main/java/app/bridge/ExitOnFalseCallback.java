package app.bridge;

import android.webkit.ValueCallback;

import cn.mivirix.app.ShellActivity;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class ExitOnFalseCallback implements ValueCallback {
   public final ShellActivity activity;

   public ExitOnFalseCallback(ShellActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onReceiveValue(Object value) {
      String it = (String) value;
      List labels = ShellActivity.sizeLabels;
      // The activity stays open only when Intrinsics.areEqual accepts the value against "true"; otherwise it
      // finishes.
      if (!Intrinsics.areEqual(it, "true")) {
         this.activity.finish();
      }

   }
}
