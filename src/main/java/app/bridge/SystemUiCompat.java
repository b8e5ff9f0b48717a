/*
 * Static one-line wrappers over platform APIs for process exit history and system bar appearance.
 */
package app.bridge;

import android.app.ActivityManager;
import android.view.Window;
import android.view.WindowInsetsController;

import java.util.List;

public abstract class SystemUiCompat {
   public static List lastExitReason(ActivityManager manager, String packageName) {
      // Returns at most the latest exit record for the package; pid 0 matches all of its
      // processes.
      return manager.getHistoricalProcessExitReasons(packageName, 0, 1);
   }

   public static List recentExitReasons(ActivityManager manager, String packageName) {
      // Same query, capped at ten records.
      return manager.getHistoricalProcessExitReasons(packageName, 0, 10);
   }

   public static void disableDecorFit(Window window) {
      window.setDecorFitsSystemWindows(false);
   }

   public static void setLightNavBar(WindowInsetsController controller, int appearance) {
      // The mask 16 limits the change to the light navigation-bar appearance and leaves the status
      // bar as it was.
      controller.setSystemBarsAppearance(appearance, 16);
   }

   public static void setLightStatusAndNavBars(WindowInsetsController controller, int appearance) {
      // The mask 24 covers both the light status-bar (8) and light navigation-bar (16)
      // appearances.
      controller.setSystemBarsAppearance(appearance, 24);
   }
}
