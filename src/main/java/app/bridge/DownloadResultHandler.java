/*
 * Handles callback values for the shell activity, with behavior chosen by the mode fixed at
 * construction. Mode 0 takes a voice-pack id, reads that pack's progress and posts a JSON event to
 * the UI thread. Modes 1 and 2 turn an error found in the result into an "app.download" error
 * event. Any other mode shows the value as a long toast. Each branch returns kotlin.Unit.
 */
package app.bridge;

import android.widget.Toast;

import app.ime.AppServices;

import cn.mivirix.app.ShellActivity;

import java.util.List;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadResultHandler implements C.l_2 {
   public final int mode;
   public final ShellActivity activity;

   public DownloadResultHandler(ShellActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final Object b(Object value) {
      try {
         String fallback = "安装失败";
         kotlin.Unit unit = kotlin.Unit.INSTANCE;
         ShellActivity activity = this.activity;
         switch (this.mode) {
            case 0: {
               String id = (String) value;
               List labels = ShellActivity.sizeLabels;
               JSONObject event = new JSONObject();
               // A null id or a null progress leaves the event empty, but the empty object is
               // still posted; for example, id "x" with progress 42 gives
               // {"id":"x","progress":42}.
               if (id != null) {
                  Number progress = AppServices.INSTANCE.getVoicePacks(activity).getPackState(id).progress;
                  if (progress != null) {
                     int percent = progress.intValue();
                     event.put("id", id).put("progress", percent);
                  }
               }

               // Posting through runOnUiThread keeps event delivery on the main thread, whatever
               // thread calls b.
               activity.runOnUiThread(new EventPoster(activity, event, 0));
               return unit;
            }
            case 1: {
               p.d_2 result = (p.d_2) value;
               List labels = ShellActivity.sizeLabels;
               // Only a non-null Throwable from p.d_2.a produces an event; otherwise this mode
               // sends nothing.
               Throwable error = p.d_2.a(result.a);
               if (error != null) {
                  JSONObject event = new JSONObject();
                  String message = error.getMessage();
                  // The error's own message is used as-is; an error with no message falls back to
                  // the fixed install-failure text, so the event always carries an "error" string.
                  JSONObject failure = event.put("error", message != null ? message : fallback);
                  Intrinsics.checkNotNullExpressionValue(failure, "put(...)");
                  activity.sendEvent("app.download", failure);
               }
               return unit;
            }
            case 2: {
               p.d_2 result = (p.d_2) value;
               List labels = ShellActivity.sizeLabels;
               // Same rule as mode 1: a non-null Throwable yields an "app.download" error event
               // with the message or the fallback text.
               Throwable error = p.d_2.a(result.a);
               if (error != null) {
                  JSONObject event = new JSONObject();
                  String message = error.getMessage();
                  JSONObject failure = event.put("error", message != null ? message : fallback);
                  Intrinsics.checkNotNullExpressionValue(failure, "put(...)");
                  activity.sendEvent("app.download", failure);
               }
               return unit;
            }
            default: {
               String hint = (String) value;
               List labels = ShellActivity.sizeLabels;
               Intrinsics.checkNotNullParameter(hint, "hint");
               // Duration 1 is Toast.LENGTH_LONG; a null hint fails the parameter check before any
               // toast is built.
               Toast.makeText(activity, hint, 1).show();
               return unit;
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
