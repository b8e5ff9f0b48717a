/*
 * Runs one shell-activity job chosen by the mode given at construction: notice sync, stale update
 * cleanup, clearing the emoji usage log, a download-progress event, the notification-permission
 * prompt, or an update check. Some modes chain into others. Mode 0 posts mode 2 to the UI thread
 * when a sync reports a change, and mode 2 emits "inbox.changed". Mode 6 posts mode 7, which falls
 * to the default branch and emits "app.changed". Checked exceptions pass through sneakyThrow
 * unwrapped.
 */
package app.bridge;

import android.app.NotificationManager;
import android.os.Build;
import android.os.Handler;

import app.client.NoticeSync;
import app.client.UpdateInfo;
import app.ime.AppServices;
import app.ime.EmojiUsageCache;
import app.ime.SettingsStore;
import app.io.UpdateHelper;

import cn.mivirix.app.ShellActivity;

import java.util.List;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class ShellBackgroundTask implements Runnable {
   public final int mode;
   public final ShellActivity activity;

   public ShellBackgroundTask(ShellActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void run() {
      try {
         UpdateInfo update = null;
         boolean changed = false;
         switch (this.mode) {
            case 0: {
               ShellActivity activity = this.activity;
               List labels = ShellActivity.sizeLabels;
               Object result;
               try {
                  NoticeSync inbox = (NoticeSync) activity.inboxLazy.getValue();
                  SettingsStore settings = activity.settings;
                  // settings must be initialized before mode 0 runs; if it is not, Intrinsics
                  // raises UninitializedPropertyAccessException, and the catch below turns that
                  // into a failure.
                  if (settings == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("settings");
                     throw null;
                  }
                  String installId = settings.getInstallId();
                  long now = System.currentTimeMillis();
                  // syncs at most once every 30 seconds
                  throttle: {
                     // The inbox itself is the lock, so concurrent syncs run one at a time and
                     // each one sees the lastSyncTime left by the one before. For example, a last
                     // sync at 100000 ms and now at 120000 ms gives an elapsed time of 20000,
                     // which lies inside [0, 30000), so the block is left, changed stays false and
                     // no sync runs. A negative elapsed time, or one of 30000 or more, syncs
                     // again.
                     synchronized (inbox) {
                        Number lastSync = inbox.lastSyncTime;
                        if (lastSync != null) {
                           long elapsed = now - lastSync.longValue();
                           if (0L <= elapsed && elapsed < 30000L) {
                              break throttle;
                           }
                        }
                        changed = inbox.syncNotices(installId);
                        // The time is stamped only after syncNotices returns; if the sync throws,
                        // the old timestamp stays and the next run retries at once.
                        inbox.lastSyncTime = now;
                     }
                  }
                  result = changed;
               } catch (Throwable e) {
                  result = new kotlin.Result.Failure(e);
               }
               Boolean no = Boolean.FALSE;
               // A failure during the settings lookup or the sync counts as "no change", so no
               // "inbox.changed" event is posted.
               if ((Boolean) (result instanceof kotlin.Result.Failure ? no : result)) {
                  activity.runOnUiThread(new ShellBackgroundTask(activity, 2));
               }
               return;
            }
            case 1: {
               List labels = ShellActivity.sizeLabels;
               ShellActivity activity = this.activity;
               // Old files are cleaned up before the cache is read, and update is kept only when
               // isNewer accepts the cached info.
               activity.getUpdater().cleanUpOldFiles();
               UpdateInfo cached = activity.getUpdater().readCachedInfo();
               if (cached != null && activity.getUpdater().isNewer(cached)) {
                  update = cached;
               }

               // The pending download is cancelled when there is no newer update, or when
               // queryDownloadStatus finds no status for it.
               if (update == null || UpdateHelper.queryDownloadStatus(activity, update) == null) {
                  UpdateHelper.cancelPendingDownload(activity);
               }

               // With no newer update, the notification with id 1072 is cancelled;
               // getSystemService can return null, hence the check.
               if (update == null) {
                  NotificationManager manager = activity.getSystemService(NotificationManager.class);
                  if (manager != null) {
                     manager.cancel(1072);
                  }
               }
               return;
            }
            case 2: {
               List labels = ShellActivity.sizeLabels;
               JSONObject event = new JSONObject();
               this.activity.sendEvent("inbox.changed", event);
               return;
            }
            case 3: {
               List labels = ShellActivity.sizeLabels;
               EmojiUsageCache cache = AppServices.INSTANCE.getUsageLog(this.activity);
               cache.usage.clear();
               cache.notes.clear();
               cache.save();
               return;
            }
            case 4: {
               List labels = ShellActivity.sizeLabels;
               // The event reports 100 percent while still in the "downloading" state, with a note
               // saying the install package is being verified.
               JSONObject event = new JSONObject().put("percent", 100).put("state", "downloading")
                     .put("note", "正在核对安装包");
               Intrinsics.checkNotNullExpressionValue(event, "put(...)");
               this.activity.sendEvent("app.download", event);
               return;
            }
            case 5: {
               List labels = ShellActivity.sizeLabels;
               int sdk = Build.VERSION.SDK_INT;
               ShellActivity activity = this.activity;
               // The notification permission exists only from API 33. The asked_notify flag in the
               // update_download preferences limits the prompt to one time, and it is written
               // before the request is made. Request code 2 identifies the result, and
               // checkSelfPermission returning nonzero means the permission is not granted.
               if (sdk >= 33) {
                  if (!activity.getSharedPreferences("update_download", 0).getBoolean("asked_notify", false)
                        && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                     activity.getSharedPreferences("update_download", 0).edit().putBoolean("asked_notify", true).apply();
                     activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 2);
                  }
               } else {
                  activity.getClass();
               }

               Handler handler = activity.handler;
               DelayedRunnable refresh = activity.refreshTask;
               // Removing the callback before posting drops any queued refreshTask, so only this
               // new post of it stays pending on the handler.
               handler.removeCallbacks(refresh);
               handler.post(refresh);
               return;
            }
            case 6: {
               ShellActivity activity = this.activity;
               List labels = ShellActivity.sizeLabels;
               activity.getUpdater().fetchLatestInfo();
               // checkingUpdate is cleared only after fetchLatestInfo returns; if the fetch
               // throws, the flag stays set and no "app.changed" event is posted.
               ShellActivity.checkingUpdate = false;
               activity.runOnUiThread(new ShellBackgroundTask(activity, 7));
               return;
            }
            default: {
               List labels = ShellActivity.sizeLabels;
               JSONObject event = new JSONObject();
               this.activity.sendEvent("app.changed", event);
               return;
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
