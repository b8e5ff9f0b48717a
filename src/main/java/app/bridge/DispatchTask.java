/*
 * A single Runnable whose kind selects one of the jobs in cases 0 to 12 or the default, each
 * reading its three Object slots as different types. The jobs are captcha callback dispatch,
 * captcha page loading, download progress polling, candidate and word-card lookups for the
 * keyboard, text-to-speech engine setup, editor text reads and lexicon loading. Several kinds hand
 * work to another: kind 6 posts a kind 8 task onto the controller's UI handler, and kind 10 posts
 * a kind 9 task onto the speaker's main handler. Each constructor call must pair a kind with the
 * argument order its case casts to.
 */
package app.bridge;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

import app.action.EngineStatus;
import app.action.KeyboardState;
import app.action.LoadState;
import app.action.StackTraceUtil;
import app.action.WordCard;

import app.dict.BlankCheck;
import app.dict.PredictiveInputEngine;
import app.dict.WordListKt;

import app.ime.AssetSupplier;
import app.ime.Segment;
import app.ime.TtsHolder;
import app.ime.TtsInitListener;
import app.ime.TtsSpeaker;

import kotlin.collections.EmptySet;

import kotlin.jvm.functions.Function2;

import cn.mivirix.app.ShellActivity;
import cn.mivirix.ime.MiviRixImeService;

import kotlin.Pair;
import kotlin.Result.Failure;
import kotlin.Triple;

import app.io.UpdateHelper;

import keyboard.InputController;
import keyboard.PostUiUpdate;
import keyboard.FileCache;

import kotlin.jvm.internal.Intrinsics;

import kotlin.sequences.FilteringSequence;
import kotlin.sequences.ConstrainedOnceSequence;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import kotlin.sequences.Sequence;
import kotlin.io.TextStreamsKt;
import java.util.Iterator;

public final class DispatchTask implements Runnable {
   public final int kind;
   public final Object first;
   public final Object second;
   public final Object third;

   /**
    * kind is the last argument even though it selects the case.
    */
   public DispatchTask(Object first, Object second, Object third, int kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.third = third;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0: {
         CaptchaBridge bridge = (CaptchaBridge)this.first;
         CaptchaView view = (CaptchaView)this.second;
         C.a_2 action = (C.a_2)this.third;
         // Clearing the flag lets this bridge deliver its next callback; it is cleared even when
         // the action is then dropped.
         bridge.completed.set(false);
         WebView webView = view.webView;
         if(webView != null) {
            String url = webView.getUrl();
            // Runs the action only if no newer load has started since the callback and the WebView
            // is still on the captcha page; otherwise the action is discarded.
            if(url != null && bridge.loadId == view.loadId) {
               Uri uri = Uri.parse(url);
               Intrinsics.checkNotNullExpressionValue(uri, "parse(...)");
               if(CaptchaView.isCaptchaUri(view, uri)) {
                  action.get();
               }
            }
         }
         return;
      }
      case 1: {
         List labels = ShellActivity.sizeLabels;
         ShellActivity activity = (ShellActivity)this.first;
         // Does nothing for a destroyed activity. An unset captcha view throws Kotlin's
         // uninitialized-property exception.
         if(activity.isDestroyed()) {
            return;
         }

         CaptchaView captcha = activity.captchaView;
         if(captcha == null) {
            Intrinsics.throwUninitializedPropertyAccessException("captcha");
            throw null;
         }

         String prefix = (String)this.second;
         String sceneId = (String)this.third;
         // Example: prefix p and sceneId s give the captcha URL with ?prefix=p&sceneId=s appended.
         String url = captcha.captchaUrl.buildUpon().appendQueryParameter("prefix", prefix).appendQueryParameter("sceneId", sceneId).build().toString();
         Intrinsics.checkNotNullExpressionValue(url, "toString(...)");
         ResultReporter pending = captcha.pending;
         // Reloads only when no request is pending and the page is not already loading this exact
         // URL, so repeated calls with the same parameters during a load do nothing.
         if(pending == null && (!url.equals(captcha.pageUrl) || captcha.state != CaptchaState.LOADING)) {
            captcha.pageUrl = url;
            captcha.loadCaptcha();
         }
         return;
      }
      case 2: {
         ShellActivity activity = (ShellActivity)this.first;
         TaskState previous = activity.downloadState;
         TaskProgress progress = (TaskProgress)this.second;
         TaskState current;
         if(progress != null) {
            current = progress.state;
         } else {
            current = null;
         }

         // Stores the new state, or null when progress is null, while previous still holds the old
         // one for the comparison below.
         activity.downloadState = current;
         if(progress != null) {
            current = progress.state;
         } else {
            current = null;
         }

         TaskState running = TaskState.RUNNING;
         TaskState paused = TaskState.PAUSED;
         boolean active;
         // Active means running or paused. Example: while resumed, previous RUNNING and new DONE
         // triggers installUpdate. Previous DONE and new DONE does not, because wasActive is
         // false.
         if(current != running && (progress == null || progress.state != paused)) {
            active = false;
         } else {
            active = true;
         }

         boolean wasActive;
         if(previous == running || previous == paused) {
            wasActive = true;
         } else {
            wasActive = false;
         }

         // current is reused here: it holds the new state only when the activity is resumed and
         // the download was active before, and is null otherwise.
         if(activity.resumed && wasActive && progress != null) {
            current = progress.state;
         } else {
            current = null;
         }

         TaskState done = TaskState.DONE;
         if(current == done) {
            activity.installUpdate(new ValueMapper(3));
         }

         // Polling repeats every 1000 ms through the task in the third slot, as long as the
         // activity is resumed and the download is running or paused.
         if(activity.resumed && active) {
            Handler handler = activity.handler;
            DelayedRunnable poll = (DelayedRunnable)this.third;
            handler.postDelayed(poll, 1000L);
         }
         return;
      }
      case 3: {
         InputController controller = (InputController)this.first;
         FileCache currentSession = controller.session;
         FileCache session = (FileCache)this.third;
         boolean same = Intrinsics.areEqual(session, currentSession);
         ArrayList candidates = (ArrayList)this.second;
         // Candidates are shown directly only when they were built for the controller's current
         // session. Otherwise they are posted with their session as a kind-4 ShellTask.
         if(!same) {
            controller.uiHandler.post(new ShellTask(session, candidates, 4));
         } else {
            controller.prefetchBatches(candidates, session);
         }
         return;
      }
      case 4:
         ((InputController)this.first).lookupCandidates((List)this.second, (FileCache)this.third);
         return;
      case 5:
         // The third slot's b(null) runs only when the pair was actually removed, so removing the
         // same pair twice triggers it once.
         if(((FileCache)this.first).pendingWords.remove((Pair)this.second)) {
            ((C.l_2)this.third).b(null);
         }
         return;
      case 6: {
         InputController controller = (InputController)this.first;
         String text = (String)this.second;
         String extra = (String)this.third;
         // The lookup runs only if the text is still the controller's pending text. A lookup that
         // throws becomes a null card, which is still posted.
         if(Intrinsics.areEqual(controller.pendingText, text)) {
            Object result;
            try {
               result = controller.service.card(text, extra);
            } catch (Throwable e) {
               result = new Failure(e);
            }

            WordCard card = (WordCard)(result instanceof Failure ? null : result);
            controller.uiHandler.post(new DispatchTask(controller, card, text, 8));
         }
         return;
      }
      case 7: {
         InputController controller = (InputController)this.first;
         Triple entry = (Triple)this.second;
         FileCache session = (FileCache)this.third;
         // Entries that pass isWordCandidate on a started controller go to lookupCandidates. Any
         // other entry is prefetched unless the session's languageSet already holds it.
         if(controller.started && controller.isWordCandidate(entry)) {
            controller.lookupCandidates(WordListKt.listOfOne(entry), session);
         } else if(!session.languageSet.contains(entry)) {
            controller.prefetchBatches(WordListKt.listOfOne(entry), session);
         }
         return;
      }
      case 8: {
         InputController controller = (InputController)this.first;
         WordCard result = (WordCard)this.second;
         String word = (String)this.third;
         WordCard current = controller.state.card;
         // The result is applied only while a card is shown and it is still for the same word;
         // otherwise the stale lookup is dropped.
         if(current == null) {
            return;
         }

         WordCard target;
         if(Intrinsics.areEqual(current.word, word)) {
            target = current;
         } else {
            target = null;
         }

         if(target == null) {
            return;
         }

         KeyboardState state = controller.state;
         WordCard updated;
         // With no result only the note can change. With a result, empty senses fall back to the
         // current ones, examples and synonyms are replaced, and the note comes from the result
         // only when controller.enabled.
         if(result == null) {
            String note = current.note;
            String keptNote;
            // drop the "looking up" placeholder when the lookup brought nothing
            if(!Intrinsics.areEqual(note, "正在查释义…")) {
               keptNote = note;
            } else {
               keptNote = null;
            }

            updated = WordCard.copy(current, null, null, null, null, null, null, keptNote, 255);
         } else {
            List resultSenses = result.senses;
            List senses;
            if(resultSenses.isEmpty()) {
               senses = current.senses;
            } else {
               senses = resultSenses;
            }

            String note;
            if(controller.enabled) {
               note = result.note;
            } else {
               note = null;
            }

            updated = WordCard.copy(current, null, null, null, senses, result.examples, result.synonyms, note, 31);
         }

         controller.setState(KeyboardState.copy(state, null, false, null, null, null, 0, null, 0, null, false, null, null, false, null, null, null, updated, null, null, null, null, null, 0, null, 16711679));
         return;
      }
      case 9: {
         TtsHolder holder = (TtsHolder)this.first;
         TextToSpeech engine = (TextToSpeech)this.second;
         // Stores the engine first; a null engine sets the holder status to -1.
         holder.engine = engine;
         if(engine == null) {
            holder.status = -1;
         }

         TtsSpeaker speaker = (TtsSpeaker)this.third;
         // If the speaker is already shut down, the engine just stored is shut down and any error
         // from that is swallowed.
         if(speaker.shutDown) {
            TextToSpeech current = holder.engine;
            if(current != null) {
               try {
                  current.shutdown();
               } catch (Throwable ignored) {
               }
            }
            return;
         } else {
            // When isReady returns non-null, the language cache is cleared, the pending action
            // runs, and then onReady runs.
            if(holder.isReady() != null) {
               if(speaker.shutDown) {
                  return;
               }

               speaker.languageCache.clear();
               C.a_2 pending = speaker.pendingAction;
               if(pending != null) {
                  pending.get();
               }

               speaker.onReady.get();
            }
            return;
         }
      }
      case 10: {
         TtsHolder holder = (TtsHolder)this.third;
         TtsSpeaker speaker = (TtsSpeaker)this.first;
         TtsInitListener listener = new TtsInitListener(speaker, holder);
         String engineName = (String)this.second;

         Object result;
         // A null engineName opens the default engine. Any exception from construction is captured
         // as a failure instead of propagating.
         try {
            if(engineName == null) {
               Context context = speaker.appContext;
               result = new TextToSpeech(context, listener);
            } else {
               Context context = speaker.appContext;
               result = new TextToSpeech(context, listener, engineName);
            }
         } catch (Throwable e) {
            result = new Failure(e);
         }

         Throwable error = p.d_2.a(result);
         if(error != null) {
            String label;
            if(engineName == null) {
               label = "default";
            } else {
               label = engineName;
            }

            Log.e("Pronunciation", "open " + label + " failed", error);
         }

         // A failed construction posts a null engine, so the kind 9 task sets status -1 on the
         // main handler.
         TextToSpeech engine = (TextToSpeech)(result instanceof Failure ? null : result);
         speaker.mainHandler.post(new DispatchTask(holder, engine, speaker, 9));
         // Only the default-engine open goes on to loadEngines, passing the engine, which is null
         // if construction failed.
         if(engineName == null) {
            speaker.loadEngines(engine);
         }
         return;
      }
      case 11: {
         List engines = (List)this.third;
         String defaultEngine = (String)this.second;
         Pair entry = new Pair(defaultEngine, engines);
         TtsSpeaker speaker = (TtsSpeaker)this.first;
         // The engines cache is stored even after shutdown; the ready callbacks are not run then.
         speaker.enginesCache = entry;
         if(speaker.shutDown) {
            return;
         }

         speaker.languageCache.clear();
         C.a_2 pending = speaker.pendingAction;
         if(pending != null) {
            pending.get();
         }

         speaker.onReady.get();
         return;
      }
      case 12: {
         Set paths = MiviRixImeService.routePaths;
         InputConnection connection = (InputConnection)this.second;
         MiviRixImeService service = (MiviRixImeService)this.first;
         // Reads the editor text here, then posts it with the connection and callback to the
         // service handler as a kind 5 PostUiUpdate.
         Segment text = MiviRixImeService.readEditorText(connection);
         Handler handler = service.getHandler();
         Function2 callback = (Function2)this.third;
         handler.post(new PostUiUpdate(connection, service, callback, text, 5));
         return;
      }
      default: {
         AssetSupplier wordsSupplier = (AssetSupplier)this.first;
         PredictiveInputEngine engine = (PredictiveInputEngine)this.second;
         AssetSupplier lexiconSupplier = (AssetSupplier)this.third;
         // Timing starts before the word list is read, and the elapsed time is reported whether
         // the load succeeds or fails.
         long start = SystemClock.uptimeMillis();
         Set words = EmptySet.INSTANCE;
         Throwable error;
         load: {
            Closeable reader;
            try {
               // A failure while opening jumps straight to the failure report below, before any
               // reader exists.
               InputStream stream = (InputStream)wordsSupplier.invoke();
               Charset charset = Charsets.UTF_8;
               InputStreamReader streamReader = new InputStreamReader(stream, charset);
               reader = new BufferedReader(streamReader, 8192);
            } catch (Throwable e) {
               error = e;
               break load;
            }

            try {
               Sequence lines = TextStreamsKt.lineSequence((BufferedReader) reader);
               ConstrainedOnceSequence once = new ConstrainedOnceSequence(lines);
               BlankCheck check = BlankCheck.instance;
               // Lines are filtered through BlankCheck.instance before they are collected. One
               // line gives a singleton set; more give a LinkedHashSet in file order with
               // duplicates collapsed; none leaves the empty set.
               FilteringSequence filtered = new FilteringSequence(once, true, check);
               Iterator iterator = filtered.iterator();
               if(iterator.hasNext()) {
                  Object firstWord = iterator.next();
                  if(!iterator.hasNext()) {
                     words = WordListKt.singletonSet(firstWord);
                  } else {
                     LinkedHashSet set = new LinkedHashSet<>();
                     words = set;
                     set.add(firstWord);
                     while(iterator.hasNext()) {
                        set.add(iterator.next());
                     }
                  }
               }
            } catch (Throwable e) {
               try {
                  // closeWithCause closes the reader with the read error attached. The rethrow
                  // lands in the inner catch, so error holds it for the report.
                  UpdateHelper.closeWithCause(reader, e);
                  throw e;
               } catch (Throwable closeError) {
                  error = closeError;
                  break load;
               }
            }

            try {
               reader.close();
               // The same index is stored in both lexicon and lexiconCache; readWordIndex gets the
               // lexicon stream together with the words set.
               engine.lexicon = engine.lexiconCache = WordListKt.readWordIndex((InputStream)lexiconSupplier.invoke(), words);
               long elapsed = SystemClock.uptimeMillis() - start;
               // On success the state becomes READY with the elapsed time, and settings receives
               // elapsed and a null message.
               engine.inputState = EngineStatus.copy(engine.inputState, LoadState.READY, elapsed, null, null, 8);
               Log.i("input-en", "lexicon ready in " + elapsed + "ms");
               engine.settings.invoke(elapsed, null);
               return;
            } catch (Throwable e) {
               error = e;
            }
         }

         Log.e("input-en", "lexicon load failed", error);
         // Example: a 300-character description becomes 309 characters with the lexicon: prefix,
         // and take trims it back to 300.
         String message = StringsKt.take("lexicon: ".concat(StackTraceUtil.describeThrowable(error, 300)), 300);
         engine.inputState = EngineStatus.copy(engine.inputState, LoadState.FAILED, null, message, null, 10);
         engine.settings.invoke(SystemClock.uptimeMillis() - start, message);
         return;
      }
      }
   }
}
