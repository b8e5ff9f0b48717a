/*
 * Serves as a general work item for the shell activity, the input method service, the input
 * engines and the voice recognizer. The mode, target and payload are fixed at construction, and
 * run() casts target and payload to the types that mode expects, so a mismatched pair raises
 * ClassCastException. Background modes often hand their outcome back to the UI thread: mode 0
 * installs an APK and then posts a mode-1 task that gives the wrapped outcome to a callback, and
 * mode 3 reads the download status and then posts a DispatchTask. Other modes render keyboard
 * state, save caches, load the correction model, record worker errors, deliver candidate results,
 * query the lexicon, or load the streaming recognizer.
 */
package app.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import app.action.EngineStatus;
import app.action.KeyboardState;
import app.action.Result;
import app.client.UpdateInfo;
import app.client.UpdateManager;
import app.dict.PredictiveInputEngine;
import app.dict.WordListKt;
import app.handwriting.WordFile;
import app.handwriting.ModelLoader;
import app.ime.AppServices;
import app.ime.EmojiUsageCache;
import app.ime.ErrorHandler;
import app.ime.ResultHandler;
import app.ime.TtsSpeaker;
import app.ime.VoiceStartTask;
import app.ime.VoiceTask;
import app.ime.input.ZhInputMethod;
import app.io.UpdateHelper;
import keyboard.InputController;
import keyboard.KeyboardView;
import keyboard.LexiconQuery;
import keyboard.FileCache;
import voice.Recognizer;

import cn.mivirix.app.ShellActivity;
import cn.mivirix.ime.MiviRixImeService;

import com.k2fsa.sherpa.onnx.OnlineRecognizer;
import com.k2fsa.sherpa.onnx.OnlineRecognizerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.io.FilesKt;

public final class ShellTask implements Runnable {
   public final int mode;
   public final Object payload;
   public final Object target;

   /**
    * Always builds a mode-1 task: target is the outcome to wrap in p.d_2, and payload is the
    * callback whose b receives it.
    */
   public ShellTask(C.l_2 payload, Object target) {
      this.mode = 1;
      this.payload = payload;
      this.target = target;
   }

   /**
    * Arguments come in the order target, payload, mode; callers must pass the types that run()
    * casts to for that mode.
    */
   public ShellTask(Object target, Object payload, int mode) {
      this.mode = mode;
      this.target = target;
      this.payload = payload;
   }

   @Override
   public final void run() {
      boolean pending = false;
      boolean available = true;
      UpdateInfo update = null;
      TaskProgress progress = null;
      switch (this.mode) {
         case 0: {
            ShellActivity activity = (ShellActivity) this.target;
            C.l_2 callback = (C.l_2) this.payload;
            List labels = ShellActivity.sizeLabels;
            Object outcome;
            try {
               // Any throwable from installApk is captured as a Result.Failure, so installing is
               // always reset and the callback always receives an outcome.
               outcome = activity.installApk();
            } catch (Throwable e) {
               outcome = new kotlin.Result.Failure(e);
            }
            // installing is cleared on this worker thread before the callback is queued to the UI
            // thread.
            ShellActivity.installing = false;
            activity.runOnUiThread(new ShellTask(callback, outcome));
            return;
         }
         case 1: {
            List labels = ShellActivity.sizeLabels;
            Object value = this.target;
            // The target value, whether a success value or a Result.Failure, is wrapped unchanged
            // and passed to the callback's b.
            p.d_2 result = new p.d_2(value);
            ((C.l_2) this.payload).b(result);
            return;
         }
         case 2: {
            Context context = (Context) this.target;
            BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.payload;
            int doneId = ShellActivity.DownloadDone.id;
            // The finally block calls pendingResult.finish even when a lookup or a post throws, so
            // the asynchronous broadcast is always finished.
            try {
               AppServices services = AppServices.INSTANCE;
               Intrinsics.checkNotNull(context);
               UpdateManager updater = services.getUpdateChecker(context);
               UpdateInfo cached = updater.readCachedInfo();
               if (cached != null) {
                  if (updater.isNewer(cached)) {
                     update = cached;
                  }
                  if (update != null) {
                     TaskProgress status = UpdateHelper.queryDownloadStatus(context, update);
                     if (status != null) {
                        // Ordinal 2 posts a notification with the download-done icon and an
                        // install prompt. Ordinal 3 posts an error notification using the status
                        // message, or a default "download interrupted" text. Any other state posts
                        // nothing.
                        int ordinal = status.state.ordinal();
                        if (ordinal != 2) {
                           if (ordinal == 3) {
                              String message = status.message;
                              UpdateHelper.postUpdateError(context, "Z次方输入法更新没下完",
                                    message == null ? "下载中断" : message);
                           }
                        } else {
                           UpdateHelper.postUpdateNotification(context, android.R.drawable.stat_sys_download_done,
                                 "Z次方输入法新版本已下载", "点此安装", true);
                        }
                     }
                  }
               }
            } finally {
               pendingResult.finish();
            }
            return;
         }
         case 3: {
            List labels = ShellActivity.sizeLabels;
            ShellActivity activity = (ShellActivity) this.target;
            UpdateInfo cached = activity.getUpdater().readCachedInfo();
            // Cached info is discarded unless isNewer accepts it; progress then stays null for the
            // DispatchTask.
            if (cached == null || !activity.getUpdater().isNewer(cached)) {
               cached = null;
            }
            if (cached != null) {
               progress = UpdateHelper.queryDownloadStatus(activity, cached);
            }
            if (cached != null && progress != null) {
               JSONObject event = activity.downloadJson(cached, progress);
               // The event goes to ShellActivity.current, which may be a different instance from
               // target, and is skipped when no activity is current.
               ShellActivity current = ShellActivity.current;
               if (current != null) {
                  current.runOnUiThread(new EventPoster(current, event, 1));
               }
            }
            DelayedRunnable next = (DelayedRunnable) this.payload;
            // The DispatchTask always runs on the target activity's UI thread, with progress null
            // when there is no newer update or no status. It also receives the payload's
            // DelayedRunnable.
            activity.runOnUiThread(new DispatchTask(activity, progress, next, 2));
            return;
         }
         case 4: {
            ((FileCache) this.target).wordSet.removeAll(CollectionsKt.toSet((ArrayList) this.payload));
            return;
         }
         case 5:
            ((KeyboardView) this.target).render((KeyboardState) this.payload);
            return;
         case 6: {
            EmojiUsageCache cache = (EmojiUsageCache) this.target;
            kotlin.collections.builders.ListBuilder lines = (kotlin.collections.builders.ListBuilder) this.payload;
            try {
               // Lines are joined with "\n" and written as UTF-8, replacing the file's contents.
               // Write errors are swallowed, so a failed save leaves the old file and raises no
               // error.
               FilesKt.writeText(cache.file, CollectionsKt.joinToString(lines, "\n", "", "", -1, "...", null), Charsets.UTF_8);
            } catch (Throwable ignored) {
            }
            return;
         }
         case 7: {
            Context context = (Context) this.target;
            C.l_2 callback = (C.l_2) this.payload;
            AppServices services = AppServices.INSTANCE;
            Object outcome;
            try {
               Intrinsics.checkNotNull(context);
               ModelLoader loader = services.getCorrectionEngine(context);
               // Holding the loader's lock during loadModel makes concurrent loads of the same
               // engine wait for each other; a null model marks the model as unavailable.
               synchronized (loader) {
                  WordFile model = loader.loadModel();
                  if (model == null) {
                     available = false;
                  }
               }
               outcome = available;
            } catch (Throwable e) {
               outcome = new kotlin.Result.Failure(e);
            }
            Boolean no = Boolean.FALSE;
            // A thrown error counts the same as a missing model (false). The result goes out on
            // the main looper through VoiceTask mode 0, along with the callback and context.
            boolean loaded = (Boolean) (outcome instanceof kotlin.Result.Failure ? no : outcome);
            Looper mainLooper = Looper.getMainLooper();
            new Handler(mainLooper).post(new VoiceTask(callback, loaded, context, 0));
            return;
         }
         case 8:
            ((TtsSpeaker) this.target).loadEngines((TextToSpeech) this.payload);
            return;
         case 9: {
            // controller must be initialized. The keyboard renders the controller's state as it is
            // when this task runs, not when the task was posted.
            InputController controller = ((MiviRixImeService) this.payload).controller;
            if (controller == null) {
               Intrinsics.throwUninitializedPropertyAccessException("controller");
               throw null;
            }
            KeyboardState state = controller.state;
            ((KeyboardView) this.target).render(state);
            return;
         }
         case 10: {
            MiviRixImeService service = (MiviRixImeService) this.target;
            // The idle task runs and zh is reset before any tip appears, and zh must be
            // initialized. Without a keyboardView, the tip is skipped. An OutOfMemoryError gets
            // the low-memory message and any other error gets the "redownload in settings"
            // message, each shown for 6000 ms.
            service.idleTask.run();
            ZhInputMethod zhEngine = service.zh;
            if (zhEngine == null) {
               Intrinsics.throwUninitializedPropertyAccessException("zh");
               throw null;
            }
            zhEngine.reset();
            KeyboardView keyboardView = service.keyboardView;
            if (keyboardView != null) {
               Throwable error = (Throwable) this.payload;
               Intrinsics.checkNotNullParameter(error, "error");
               keyboardView.showTip(error instanceof OutOfMemoryError
                     ? "内存不够，手写模型没加载上：关掉几个应用再试"
                     : "手写模型加载不了，去设置里重新下载", 6000L, null, null, null, true);
            }
            return;
         }
         case 11: {
            Set paths = MiviRixImeService.routePaths;
            ((ResultHandler) this.target).apply((String) this.payload);
            return;
         }
         case 12: {
            Set paths = MiviRixImeService.routePaths;
            ((ErrorHandler) this.target).apply((String) this.payload);
            return;
         }
         case 13: {
            Set paths = MiviRixImeService.routePaths;
            ((ImeCallback) this.target).invoke((String) this.payload);
            return;
         }
         case 14: {
            C.a_2 task = (C.a_2) this.target;
            PredictiveInputEngine engine = (PredictiveInputEngine) this.payload;
            try {
               // A worker error is logged and recorded in inputState through EngineStatus.copy,
               // using the described throwable; it is not rethrown to the caller.
               task.a();
            } catch (Throwable e) {
               Log.e("input-en", "input worker error", e);
               engine.inputState = EngineStatus.copy(engine.inputState, null, null, null, UpdateHelper.describeThrowable(e), 7);
            }
            return;
         }
         case 15: {
            PredictiveInputEngine engine = (PredictiveInputEngine) this.target;
            // The result is applied before the listener is told, so the listener sees the new
            // state: lastTypedWord and prefix are cleared, auto-space is allowed only when at
            // least one candidate exists, and selectedIndex takes the result's generation.
            engine.lastTypedWord = null;
            Result result = (Result) this.payload;
            List candidates = result.candidates;
            engine.autoSpaceAllowed = !candidates.isEmpty();
            engine.suggestions = candidates;
            engine.prefix = "";
            engine.selectedIndex = result.generation;
            engine.listener.accept(result);
            return;
         }
         case 16: {
            ZhInputMethod zh = (ZhInputMethod) this.target;
            C.a_2 task = (C.a_2) this.payload;
            zh.getClass();
            try {
               // Same error handling as mode 14, but the error is logged under "input-zh" and
               // written into zh.status.
               task.a();
            } catch (Throwable e) {
               Log.e("input-zh", "input worker error", e);
               zh.status = EngineStatus.copy(zh.status, null, null, null, UpdateHelper.describeThrowable(e), 7);
            }
            return;
         }
         case 17: {
            Result result = (Result) this.payload;
            boolean hasComposing = result.composing.length() > 0;
            ZhInputMethod zh = (ZhInputMethod) this.target;
            zh.composing = hasComposing;
            // pendingFlush becomes true only when nothing is composing and candidates remain;
            // otherwise it is false. For example, empty composing text with two candidates gives
            // composing false and pendingFlush true.
            zh.pendingFlush = result.composing.length() == 0 && !result.candidates.isEmpty() ? true : pending;
            zh.listener.accept(result);
            return;
         }
         case 18: {
            LexiconQuery lexicon = (LexiconQuery) this.payload;
            ZhInputMethod zh = (ZhInputMethod) this.target;
            // getAndSet(null) reads and clears the pending request in one atomic step, so each
            // stored request is taken by at most one run.
            kotlin.Triple request = (kotlin.Triple) zh.pendingState.getAndSet(null);
            if (request != null) {
               String first = (String) request.getFirst();
               String second = (String) request.getSecond();
               String third = (String) request.getThird();
               Object found;
               try {
                  found = (List) lexicon.invoke(second, third);
               } catch (Throwable e) {
                  found = new kotlin.Result.Failure(e);
               }
               List empty = EmptyList.INSTANCE;
               // A lexicon failure falls back to an empty list. The first element and the words
               // then go to the worker as VoiceStartTask mode 2, while the second and third
               // elements serve only as the lexicon query.
               List words = (List) (found instanceof kotlin.Result.Failure ? empty : found);
               zh.postToWorker(new VoiceStartTask(zh, first, words, 2));
            }
            return;
         }
         default: {
            Recognizer engine = (Recognizer) this.target;
            File modelDir = (File) this.payload;
            try {
               // modelSource is told about the directory first. Its errors are ignored, so the
               // recognizer load still goes ahead.
               engine.modelSource.accept(modelDir);
            } catch (Throwable ignored) {
            }
            // Timing starts here with uptimeMillis, so the reported duration covers building both
            // the config and the recognizer.
            long start = SystemClock.uptimeMillis();
            Object outcome;
            try {
               Object companion = OnlineRecognizer.Companion;
               String path = modelDir.getPath();
               Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
               File encoder = new File(modelDir, "encoder-epoch-99-avg-1.onnx");
               // falls back to the int8 encoder when only that one is present
               String encoderName = (!encoder.exists() && new File(modelDir, "encoder-epoch-99-avg-1.int8.onnx").exists()
                     ? new File(modelDir, "encoder-epoch-99-avg-1.int8.onnx") : encoder).getName();
               Intrinsics.checkNotNullExpressionValue(encoderName, "getName(...)");
               // The config receives the directory path but only the file name of the chosen
               // encoder.
               OnlineRecognizerConfig config = WordListKt.createRecognizerConfig(path, encoderName);
               OnlineRecognizer recognizer = new OnlineRecognizer(null, config);
               outcome = recognizer;
               // recognizer and modelFile are set together under the engine's lock, so a reader
               // holding that lock sees a matching pair.
               synchronized (engine) {
                  engine.recognizer = recognizer;
                  engine.modelFile = modelDir;
               }
            } catch (Throwable e) {
               outcome = new kotlin.Result.Failure(e);
            }
            // On success, settings receives the elapsed milliseconds and a null error. On failure,
            // the error is logged, loadFailed is set, and settings receives the elapsed time
            // together with the error. loading is cleared last in both cases.
            if (!(outcome instanceof kotlin.Result.Failure)) {
               OnlineRecognizer recognizer = (OnlineRecognizer) outcome;
               engine.settings.invoke(SystemClock.uptimeMillis() - start, null);
            }
            Throwable error = p.d_2.a(outcome);
            if (error != null) {
               Log.e("VoiceEngine", "recognizer load failed", error);
               engine.loadFailed = true;
               engine.settings.invoke(SystemClock.uptimeMillis() - start, error);
            }
            engine.loading = false;
            return;
         }
      }
   }
}
