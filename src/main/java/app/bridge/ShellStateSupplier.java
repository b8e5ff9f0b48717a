/*
 * Supplier whose a() returns a value picked by the mode given at construction: a FeedbackHelper,
 * shared services from AppServices, the activity's WebView, the keyboard bottom inset, or a pair
 * of TTS and WebView diagnostic strings. Mode 5 instead sends a "packs.changed" event and returns
 * Unit. Mode 0 gives its FeedbackHelper a mode-4 supplier, so the WebView is looked up only when
 * that supplier is invoked, not while the helper is being built.
 */
package app.bridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import app.client.ApiClient;
import app.client.NoticeSync;
import app.dict.WordListKt;
import app.ime.AppServices;
import app.ime.FeedbackHelper;
import app.ime.TextFormatter;
import app.ime.SettingsStore;
import app.ime.TtsSpeaker;

import cn.mivirix.app.ShellActivity;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ShellStateSupplier implements C.a_2 {
   public final int mode;
   public final ShellActivity activity;

   public ShellStateSupplier(ShellActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final Object a() {
      switch (this.mode) {
         case 0: {
            List labels = ShellActivity.sizeLabels;
            Object patterns = FeedbackHelper.vibrationPatterns;
            ShellActivity owner = this.activity;
            SettingsStore settings = owner.settings;
            // Settings must be set before mode 0 runs; otherwise Intrinsics.throwUninitializedPropertyAccessException is called, and if it
            // returns, throw null raises a NullPointerException.
            if (settings == null) {
               Intrinsics.throwUninitializedPropertyAccessException("settings");
               throw null;
            }
            ShellStateSupplier webSupplier = new ShellStateSupplier(owner, 4);
            return new FeedbackHelper(owner, settings, webSupplier);
         }
         case 1: {
            List labels = ShellActivity.sizeLabels;
            return AppServices.INSTANCE.getSessionManager(this.activity);
         }
         case 2: {
            List labels = ShellActivity.sizeLabels;
            return AppServices.INSTANCE.getUpdateChecker(this.activity);
         }
         case 3: {
            Context context = this.activity;
            List labels = ShellActivity.sizeLabels;
            AppServices services = AppServices.INSTANCE;
            NoticeSync sync;
            // the notice store is created once and shared
            synchronized (services) {
               sync = AppServices.noticeSync;
               if (sync == null) {
                  // The application context is used instead of the activity, so the shared
                  // instance does not depend on this activity. Its two files, notices.json and
                  // notices_read.txt, sit in the app's files directory.
                  Context appContext = context.getApplicationContext();
                  Intrinsics.checkNotNull(appContext);
                  ApiClient session = services.getSession(appContext);
                  File noticesFile = new File(appContext.getFilesDir(), "notices.json");
                  File readFile = new File(appContext.getFilesDir(), "notices_read.txt");
                  sync = new NoticeSync(session, noticesFile, readFile);
                  AppServices.noticeSync = sync;
               }
            }
            return sync;
         }
         case 4: {
            WebView web = this.activity.webView;
            // The WebView must be assigned before mode 4 is used; a null field raises
            // UninitializedPropertyAccessException naming "web".
            if (web == null) {
               Intrinsics.throwUninitializedPropertyAccessException("web");
               throw null;
            }
            return web;
         }
         case 5: {
            List labels = ShellActivity.sizeLabels;
            JSONObject event = new JSONObject();
            this.activity.sendEvent("packs.changed", event);
            return kotlin.Unit.INSTANCE;
         }
         case 6: {
            List labels = ShellActivity.sizeLabels;
            return this.activity.keyboardBottomInset();
         }
         default: {
            List labels = ShellActivity.sizeLabels;
            TtsSpeaker speaker = this.activity.getSpeaker();
            // The posted action runs later on the speaker's main handler, so the values read below
            // are the ones cached when this call runs.
            speaker.mainHandler.post(new ActionRunnable(1, speaker));
            kotlin.Pair engines = speaker.enginesCache;
            String summary;
            // With no cached engine pair, the summary is the "engines being queried" placeholder.
            // Otherwise it names the default engine and the visible engines joined with ", ", with
            // a single placeholder item when none are visible; for example, default "a" with
            // visible [a, b] gives "默认 a；可见 a, b".
            if (engines != null) {
               String defaultEngine = (String) engines.getFirst();
               Collection visible = (List) engines.getSecond();
               summary = "默认 " + defaultEngine + "；可见 "
                     + CollectionsKt.joinToString(visible.isEmpty() ? WordListKt.listOfOne("无") : visible, ", ", "", "", -1, "...", null);
               if (summary == null) {
                  summary = "引擎查询中";
               }
            } else {
               summary = "引擎查询中";
            }

            Set entries = speaker.speechEngines.entrySet();
            Intrinsics.checkNotNullExpressionValue(entries, "<get-entries>(...)");
            // Each speechEngines entry is rendered by ValueMapper(29), with no truncation because
            // the limit is -1. The refusal section is added only when failedPairs is not empty.
            String engineList = CollectionsKt.joinToString(entries, ", ", "", "", -1, "...", new ValueMapper(29));
            HashSet failed = speaker.failedPairs;
            String status = summary + "；" + engineList
                  + (failed.isEmpty() ? "" : "；拒绝 ".concat(CollectionsKt.joinToString(failed, ", ", "", "", -1, "...", new TextFormatter(0))))
                  + "；本进程自己播";
            PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
            String webViewVersion;
            // A null WebView package gives the "unknown" text; otherwise the package name and
            // versionName are joined with a space.
            if (webViewPackage == null || (webViewVersion = webViewPackage.packageName + " "
                  + webViewPackage.versionName) == null) {
               webViewVersion = "未知";
            }

            return new kotlin.Pair(status, webViewVersion);
         }
      }
   }
}
