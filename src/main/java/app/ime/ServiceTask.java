/*
 * Gathers many small callbacks for the input service into one class, chosen by kind when
 * constructed. Some kinds post work to the service handler, so it runs later on the handler's
 * thread rather than inside the caller. Others change voice or composing state, read preferences
 * or the clipboard, or build objects such as files, handlers and helpers. The class keeps no state
 * besides kind and service, so everything read or written lives on the service, its settings or
 * static stores. Kind 20 builds another ServiceTask as a view supplier.
 */
package app.ime;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.inputmethod.InputConnection;

import cn.mivirix.ime.MiviRixImeService;
import keyboard.InputController;
import keyboard.KeyboardView;
import voice.Recognizer;
import voice.RecordingSession;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** Runs the service callback selected by {@code kind}. */
public final class ServiceTask implements C.a_2 {
    public final int kind;
    public final MiviRixImeService service;

    public ServiceTask(MiviRixImeService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    /**
     * Each kind returns a value or performs an action. Action kinds return the shared Unit.INSTANCE
     * result instead of a value.
     */
    @Override
    public final Object a() {
        // Only kind 14 uses this, to hold a non-blank clipboard text.
        String str = null;
        switch (this.kind) {
            case 0:
                {
                    Set set = MiviRixImeService.routePaths;
                    MiviRixImeService miviRixImeService = this.service;
                    // Posting defers the retry to the handler's looper instead of running it
                    // inside this call.
                    miviRixImeService.getHandler().post(miviRixImeService.downloadRetryTask);
                    return kotlin.Unit.INSTANCE;
                }
            case 1:
                // This may be null while no keyboard view exists. Kind 20 wraps this kind as its
                // view supplier.
                return this.service.keyboardView;
            case 2:
                {
                    Set set = MiviRixImeService.routePaths;
                    // The directory comes from the voice-pack manager for the fixed "voice-zh-en"
                    // pack id; this call does not check that it exists.
                    return AppServices.INSTANCE.getVoicePacks(this.service).getPackDir("voice-zh-en");
                }
            case 3:
                {
                    MiviRixImeService miviRixImeService = this.service;
                    // Marks the voice model as failed: not ready, its file deleted and the marker
                    // file created. Each file step has its own try, so one failing doesn't skip
                    // the other.
                    miviRixImeService.voiceReady = false;
                    try {
                        miviRixImeService.getVoiceFile().delete();
                    } catch (Throwable ignored) {
                    }
                    try {
                        ((File) miviRixImeService.voiceMarkerProvider.getValue()).createNewFile();
                    } catch (Throwable ignored) {
                    }
                    // Voice stays blocked for 180000 ms after startTime. Example: startTime 10000
                    // gives 190000, so a check at uptime 50000 shows the wait tip and one at
                    // 200000 shows the retry tip.
                    miviRixImeService.voiceBlockedUntil = miviRixImeService.startTime + 180000L;
                    KeyboardView keyboardView = miviRixImeService.keyboardView;
                    if (keyboardView != null) {
                        keyboardView.showTip(SystemClock.uptimeMillis() < miviRixImeService.voiceBlockedUntil
                                ? "语音模型刚出过错，过两三分钟再试"
                                : "再按住说话试一次", 3000L, null, null, null, true);
                    }
                    return kotlin.Unit.INSTANCE;
                }
            case 4:
                {
                    MiviRixImeService miviRixImeService = this.service;
                    Set set = MiviRixImeService.routePaths;
                    // While the sync scheduler is listening, stopping is handed to it as a kind-0
                    // RecognizerTask on its handler. Otherwise the local recording session, if
                    // any, is wound down. With no recognizer or no session, nothing happens.
                    if (miviRixImeService.getSyncScheduler().listening) {
                        VoiceInput syncScheduler = miviRixImeService.getSyncScheduler();
                        syncScheduler.handler.post(new RecognizerTask(syncScheduler, 0));
                    } else {
                        Recognizer recognizer = miviRixImeService.audioController;
                        if (recognizer != null) {
                            RecordingSession session = recognizer.session;
                            if (session != null) {
                                // Let the recording run on briefly before it stops.
                                session.deadlineMillis = SystemClock.uptimeMillis() + 300L;
                                session.active = false;
                            }
                        }
                    }
                    return kotlin.Unit.INSTANCE;
                }
            case 5:
                {
                    MiviRixImeService miviRixImeService = this.service;
                    // spareIndex is moved to spareCount before the number listener runs. If the
                    // controller is not set yet, an UninitializedPropertyAccessException is
                    // thrown.
                    miviRixImeService.spareIndex = miviRixImeService.spareCount;
                    InputController inputController = miviRixImeService.controller;
                    if (inputController == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("controller");
                        throw null;
                    }
                    inputController.numberListener.a();
                    return kotlin.Unit.INSTANCE;
                }
            case 6:
                {
                    Set set = MiviRixImeService.routePaths;
                    MiviRixImeService miviRixImeService = this.service;
                    // A kind-0 ImeActionHandler is handed to withInputText rather than run
                    // directly.
                    miviRixImeService.withInputText(new ImeActionHandler(miviRixImeService, 0));
                    return kotlin.Unit.INSTANCE;
                }
            case 7:
                {
                    MiviRixImeService miviRixImeService = this.service;
                    Recognizer recognizer = miviRixImeService.audioController;
                    RecordingSession session;
                    // && binds tighter than ||, so the test is an unfinished session or a
                    // listening scheduler. With neither, cancel does nothing and shows no tip.
                    if (recognizer != null && (session = recognizer.session) != null && !session.finished
                            || miviRixImeService.getSyncScheduler().listening) {
                        // Composing text is cleared only when stopVoiceInput returns true. The
                        // cancel tip, tagged "CANCEL", shows for 2000 ms either way.
                        if (miviRixImeService.stopVoiceInput()) {
                            AppServices.forwardingTranslator.setComposingText("");
                        }
                        KeyboardView keyboardView = miviRixImeService.keyboardView;
                        if (keyboardView != null) {
                            keyboardView.showTip("已取消", 2000L, "CANCEL");
                        }
                    }
                    return kotlin.Unit.INSTANCE;
                }
            case 8:
                {
                    Set set = MiviRixImeService.routePaths;
                    MiviRixImeService miviRixImeService = this.service;
                    // Unlike kind 7, this keeps what was composed: the composing text is finished
                    // in place, then the pending text is emptied and composingCursorOffset is
                    // reset to -1.
                    if (miviRixImeService.stopVoiceInput()) {
                        InputConnection currentInputConnection = miviRixImeService.getCurrentInputConnection();
                        if (currentInputConnection != null) {
                            currentInputConnection.finishComposingText();
                        }
                        miviRixImeService.setPendingText("");
                        miviRixImeService.composingCursorOffset = -1;
                    }
                    return kotlin.Unit.INSTANCE;
                }
            case 9:
                {
                    Set set = MiviRixImeService.routePaths;
                    MiviRixImeService miviRixImeService = this.service;
                    // Kinds 9, 10 and 11 differ only in the ImeServiceTask kind they post: 2, 0
                    // and 5.
                    miviRixImeService.getHandler().post(new ImeServiceTask(miviRixImeService, 2));
                    return kotlin.Unit.INSTANCE;
                }
            case 10:
                {
                    Set set = MiviRixImeService.routePaths;
                    MiviRixImeService miviRixImeService = this.service;
                    miviRixImeService.getHandler().post(new ImeServiceTask(miviRixImeService, 0));
                    return kotlin.Unit.INSTANCE;
                }
            case 11:
                {
                    Set set = MiviRixImeService.routePaths;
                    MiviRixImeService miviRixImeService = this.service;
                    miviRixImeService.getHandler().post(new ImeServiceTask(miviRixImeService, 5));
                    return kotlin.Unit.INSTANCE;
                }
            case 12:
                // Drops the waiting auto-commit without running it; kind 29 runs it instead.
                this.service.pendingAutoCommit = null;
                return kotlin.Unit.INSTANCE;
            case 13:
                {
                    Set set = MiviRixImeService.routePaths;
                    // Asks the system to hide the keyboard with a flags value of 0.
                    this.service.requestHideSelf(0);
                    return kotlin.Unit.INSTANCE;
                }
            case 14:
                {
                    MiviRixImeService miviRixImeService = this.service;
                    SettingsStore settingsStore = miviRixImeService.settings;
                    if (settingsStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("settings");
                        throw null;
                    }
                    List list;
                    if (settingsStore.prefs.getBoolean("clipboardHistory", true)) {
                        // Locking ClipboardHistory.INSTANCE keeps trimming and copying together as
                        // one step against other code that locks the same object. The result lists
                        // each entry's text in history order.
                        synchronized (ClipboardHistory.INSTANCE) {
                            ClipboardHistory.trimHistory();
                            AbstractList history = ClipboardHistory.history;
                            // The size is only a capacity hint; 10 is the fallback for an iterable
                            // without a size.
                            int size = CollectionsKt.collectionSizeOrDefault(history, 10);
                            ArrayList arrayList = new ArrayList<>(size);
                            list = arrayList;
                            for (ClipEntry clipEntry : (AbstractList<ClipEntry>) history) {
                                arrayList.add(clipEntry.text);
                            }
                        }
                    } else {
                        // Without history, offer only the current clip when it has text.
                        Object clipText;
                        try {
                            // Any throw while reading the clip is caught as a Result.Failure,
                            // which gives null text and so an empty list.
                            ClipData primaryClip = miviRixImeService.getSystemService(ClipboardManager.class).getPrimaryClip();
                            if (primaryClip != null) {
                                ClipData.Item item = primaryClip.getItemAt(0);
                                if (item != null) {
                                    CharSequence charSequence = item.coerceToText(miviRixImeService);
                                    if (charSequence != null) {
                                        clipText = charSequence.toString();
                                    } else {
                                        clipText = null;
                                    }
                                } else {
                                    clipText = null;
                                }
                            } else {
                                clipText = null;
                            }
                        } catch (Throwable th) {
                            clipText = new kotlin.Result.Failure(th);
                        }
                        String text = (String) (clipText instanceof kotlin.Result.Failure ? null : clipText);
                        // Example: a clip of "hi" returns ["hi"], while a clip of only spaces
                        // returns the empty list.
                        if (text != null && !StringsKt.isBlank(text)) {
                            str = text;
                        }
                        // str is set only above, so every other path returns EmptyList.INSTANCE.
                        list = str != null ? CollectionsKt.listOf(str) : EmptyList.INSTANCE;
                    }
                    return list;
                }
            case 15:
                {
                    Set set = MiviRixImeService.routePaths;
                    // Hands the "/user/signin" route to launchMainAppRoute; no sign-in state
                    // changes here.
                    this.service.launchMainAppRoute("/user/signin");
                    return kotlin.Unit.INSTANCE;
                }
            case 16:
                {
                    SettingsStore settingsStore = this.service.settings;
                    if (settingsStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("settings");
                        throw null;
                    }
                    // This reads the same preference that kind 14 branches on, with the same
                    // default of true.
                    return settingsStore.prefs.getBoolean("clipboardHistory", true);
                }
            case 17:
                {
                    MiviRixImeService miviRixImeService = this.service;
                    Set set = MiviRixImeService.routePaths;
                    // Adds one to the "phrases" usage count.
                    miviRixImeService.recordCount("phrases", 1);
                    return kotlin.Unit.INSTANCE;
                }
            case 18:
                {
                    EmojiUsageCache emojiUsageCache = this.service.emojiUsage;
                    if (emojiUsageCache == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("emojiUsage");
                        throw null;
                    }
                    Set entrySet = emojiUsageCache.usage.entrySet();
                    // Entries are sorted with OrderComparator(2) and at most the first 40 are
                    // kept. With fewer than 40 entries, all are returned. Only the emoji keys go
                    // into the result.
                    Iterable top = CollectionsKt.take(CollectionsKt.sortedWith(entrySet, new OrderComparator(2)), 40);
                    int size = CollectionsKt.collectionSizeOrDefault(top, 10);
                    ArrayList arrayList = new ArrayList<>(size);
                    for (Map.Entry entry : (Iterable<Map.Entry>) top) {
                        arrayList.add((String) entry.getKey());
                    }
                    return arrayList;
                }
            case 19:
                {
                    Set set = MiviRixImeService.routePaths;
                    // This only builds the path. The file is not created or checked here, the same
                    // as in kind 24 and the default branch.
                    return new File(this.service.getNoBackupFilesDir(), "voice-cool");
                }
            case 20:
                {
                    Set set = MiviRixImeService.routePaths;
                    Object obj = FeedbackHelper.vibrationPatterns;
                    MiviRixImeService miviRixImeService = this.service;
                    SettingsStore settingsStore = miviRixImeService.settings;
                    if (settingsStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("settings");
                        throw null;
                    }
                    // The helper gets a kind-1 ServiceTask, which returns the service's
                    // keyboardView as it is at the time of each invocation, not the view present
                    // now.
                    ServiceTask keyboardViewTask = new ServiceTask(miviRixImeService, 1);
                    return new FeedbackHelper(miviRixImeService, settingsStore, keyboardViewTask);
                }
            case 21:
                {
                    Set set = MiviRixImeService.routePaths;
                    // Each call builds a new VoiceInput; kind 23 likewise builds a new Handler on
                    // every call.
                    return new VoiceInput(this.service);
                }
            case 22:
                {
                    Set set = MiviRixImeService.routePaths;
                    // Returns whatever usage tracker AppServices provides for this service.
                    return AppServices.INSTANCE.getUsageTracker(this.service);
                }
            case 23:
                {
                    Set set = MiviRixImeService.routePaths;
                    Looper mainLooper = this.service.getMainLooper();
                    // The handler is bound to the main looper, so work posted to it runs on the
                    // main thread.
                    return new Handler(mainLooper);
                }
            case 24:
                {
                    Set set = MiviRixImeService.routePaths;
                    return new File(this.service.getNoBackupFilesDir(), "voice-loading");
                }
            case 26:
                {
                    // The docked keyboard's bottom padding: the navigation bar plus the bottom offset.
                    MiviRixImeService miviRixImeService = this.service;
                    float density = miviRixImeService.getResources().getDisplayMetrics().density;
                    // The offset is scaled by density, truncated toward zero, added to the
                    // navigation padding and floored at 0. Example: padding 48, offset 10 and
                    // density 2.75 give 48 + 27 = 75. Padding 48, offset -30 and density 2 give
                    // -12, which is returned as 0.
                    return Math.max(0, miviRixImeService.navigationPadding + (int) (miviRixImeService.settings.getBottomOffset() * density));
                }
            case 27:
                {
                    // The translate panel opened: translate the text saved for it, if any.
                    MiviRixImeService miviRixImeService = this.service;
                    KeyboardView keyboardView = miviRixImeService.keyboardView;
                    String text = miviRixImeService.lastGlossText;
                    // Nothing happens without a keyboard view, or when the saved text is null or
                    // blank.
                    if (keyboardView != null && text != null && !StringsKt.isBlank(text)) {
                        new app.bridge.LazyAction(miviRixImeService, keyboardView.getTranslatePanel(), text, keyboardView, 1).invoke();
                    }
                    return kotlin.Unit.INSTANCE;
                }
            case 28:
                // GestureGuideUpdate checks this flag, so once it is set the guide panel is not
                // shown on sign-in.
                this.service.settings.prefs.edit().putBoolean("gestureGuideDismissed", true).apply();
                return kotlin.Unit.INSTANCE;
            case 29:
                {
                    // The composing text ended: run the task that waited for it.
                    Runnable task = this.service.pendingAutoCommit;
                    this.service.pendingAutoCommit = null;
                    if (task != null) {
                        task.run();
                    }
                    return kotlin.Unit.INSTANCE;
                }
            default:
                {
                    Set set = MiviRixImeService.routePaths;
                    // Kind 25 and any kind not listed return the voice-crashes file.
                    return new File(this.service.getNoBackupFilesDir(), "voice-crashes");
                }
        }
    }
}
