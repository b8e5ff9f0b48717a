package cn.mivirix.ime;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import app.action.EnterAction;
import app.action.KeyboardState;
import app.action.TranslatedWord;
import app.action.Gloss;
import app.action.VoiceGain;
import app.action.InputListener;
import app.bridge.ActionTask;
import app.bridge.ImeCallback;
import app.bridge.LazyValue;
import app.bridge.MultiActionCallable;
import app.bridge.ShellTask;
import app.client.DeviceInfo;
import app.client.UsageStore;
import app.crypto.PackManager;
import app.dict.PredictiveInputEngine;
import app.ime.AppServices;
import app.ime.AssetSupplier;
import app.ime.ClipboardHistory;
import app.ime.CrashLogHandler;
import app.ime.DictionaryRepository;
import app.ime.EmojiUsageCache;
import app.ime.EventLogger;
import app.ime.FeedbackHelper;
import app.ime.FieldGates;
import app.ime.GlyphLayer;
import app.ime.ImeActionHandler;
import app.ime.ImeEditorBridge;
import app.ime.ImePanelLayout;
import app.ime.ImeServiceTask;
import app.ime.ModelState;
import app.ime.ModelStats;
import app.ime.PhraseHistory;
import app.ime.Reading;
import app.ime.RecognizerError;
import app.ime.RecognizerTask;
import app.ime.Result;
import app.ime.Segment;
import app.ime.ServiceAction;
import app.ime.ServiceTask;
import app.ime.SettingsBridge;
import app.ime.SettingsStore;
import app.ime.StallWatchdog;
import app.ime.TextFormatter;
import app.ime.TtsSpeaker;
import app.ime.VoiceBar;
import app.ime.VoiceInput;
import app.ime.VoiceModelChecker;
import app.ime.WordStore;
import app.ime.input.ZhInputMethod;
import app.io.UpdateHelper;
import app.keyboard.spec.KeyboardConfig;
import app.text.YueUtil;
import keyboard.EngineStatusCallback;
import keyboard.InputController;
import keyboard.KeyboardView;
import kotlin.collections.ArrayDeque;
import kotlin.collections.EmptyList;
import kotlin.ranges.IntRange;
import voice.AutoGainControl;
import voice.GainEnvelope;
import voice.Recognizer;
import voice.RecordingSession;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.text.StringsKt;
import kotlin.text.Charsets;
import kotlin.io.FilesKt;
import kotlin.collections.SetsKt;
import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The input method: builds the engines and the controller once, shows the keyboard docked or
 * floating, keeps the editor's selection and composing text in step with the controller, and runs
 * voice input, translation, packs and usage counts.
 */
public final class MiviRixImeService extends InputMethodService implements ClipboardManager.OnPrimaryClipChangedListener {
    /** The shell routes the keyboard opens. */
    public static final Set routePaths = SetsKt.setOf(new String[]{"/settings", "/settings/language", "/user/signin", "/user/cards", "/user/feedback"});
    /** Commits that found no editor connection. */
    public static int routeFailures;
    /** How the last input mode was reached, for the diagnostics. */
    public static String modeSwitchNote;
    /**
     * Written through setLastStatus and read without a lock; volatile makes a value set on one
     * thread visible to reads on any other.
     */
    public static volatile RecognizerError lastStatus;
    /**
     * Matches a run of letters, combining marks, straight or curly apostrophes and hyphens, so
     * "don't-stop" is one match and a space or comma ends it; toTerms uses it to split translated
     * text.
     */
    public static final Pattern WORD = Pattern.compile("[\\p{L}\\p{M}'’-]+");

    public SettingsStore settings;
    public KeyboardConfig spec;
    public InputController controller;
    public ZhInputMethod zh;
    public PredictiveInputEngine en;
    public ImeEditorBridge editor;
    public EmojiUsageCache emojiUsage;
    public ModelStats touchStats;
    public TtsSpeaker syncTask;
    public Recognizer audioController;
    public KeyboardView keyboardView;
    public ImePanelLayout panelLayout;
    /**
     * Replaced on every field start with one built from that field's private flag; until the first
     * field starts it is the non-private form.
     */
    public FieldGates hapticState = new FieldGates(false);
    /**
     * Single thread, so field reads, the voice-model check and the picker task run one at a time
     * in the order they were submitted; it is shut down in onDestroy.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * A second single-thread executor, kept apart from backgroundExecutor and shut down with it in
     * onDestroy.
     */
    public final ExecutorService translateExecutor = Executors.newSingleThreadExecutor();
    /**
     * Each Lazy builds its value on the first getValue and returns the same value afterwards;
     * getHandler, getSyncScheduler and getVoiceFile read three of them.
     */
    public final Lazy handlerLazy = LazyKt.lazy(new ServiceTask(this, 23));
    public final Lazy voiceLazy = LazyKt.lazy(new ServiceTask(this, 21));
    public final Lazy hapticsLazy = LazyKt.lazy(new ServiceTask(this, 20));
    public final Lazy usageLazy = LazyKt.lazy(new ServiceTask(this, 22));
    public final Lazy voiceMarkerProvider = LazyKt.lazy(new ServiceTask(this, 19));
    public final Lazy filesDirProvider = LazyKt.lazy(new ServiceTask(this, 24));
    public final Lazy voiceFileLazy = LazyKt.lazy(new ServiceTask(this, 25));
    public final VoiceBar voiceBar = new VoiceBar(this);

    // Editor state: selection (-1 = unknown), own cursor moves, the undo store and the composing text.
    public int selectionStart = -1;
    /**
     * Together with selectionStart, the editor's latest selection, taken from the field's initial
     * selection and then from each onUpdateSelection.
     */
    public int selectionEnd = -1;
    /**
     * Cursor positions this service set itself through remember, at most 16 and oldest first;
     * onUpdateSelection removes a position when the editor reports it back.
     */
    public final ArrayDeque recentSelections = new ArrayDeque();
    public final YueUtil gestureTracker = new YueUtil();
    public String lastCopiedText;
    /**
     * The composing string last handed to writeComposing or setPendingText; it is emptied whenever
     * the composing text is finished or abandoned.
     */
    public String writtenText = "";
    public int writtenCursor = -1;
    /**
     * Editor offset where the composing text begins, or -1 when unknown; taken from the selection
     * when a new composing region starts, or from candidatesStart in onUpdateSelection.
     */
    public int composingStart = -1;
    /**
     * Where inside the composing text placeCursor last put the cursor, with -1 meaning after its
     * end.
     */
    public int composingCursorOffset = -1;
    /**
     * True only while the editor accepted the last setComposingText, so an empty update or
     * finishComposingText is sent only when a region exists.
     */
    public boolean composingRegionSet;
    public boolean syncPaused;
    public C.a_2 onComposing = new LazyValue(14);
    /**
     * Uptime of the last write to the editor; wasRecentlyTyped compares against it.
     */
    public long lastInputTime;
    /**
     * Set while a delayed retry for an editor that refused composing text is posted, so a burst of
     * refused writes posts it only once.
     */
    public boolean pendingUpdate;
    /**
     * The task runWhenReady holds until the composing text is gone; a later call replaces it.
     */
    public Runnable pendingAutoCommit;
    public String lastMode;
    public String switchSource;
    public boolean clipboardShown;
    public boolean wordCardsShown;

    // Translation.
    public int translationGen;
    /**
     * Cleared on every field start and in clearTranslation.
     */
    public IntRange pendingTranslation;
    public String lastGlossText;

    // Voice input.
    public long startTime;
    /**
     * Set in onCreate to whether the installed voice pack's model has two or more lines of
     * recorded crashes, as counted by getVoiceModelNumber.
     */
    public boolean voiceReady;
    public ModelState voiceCheckState;
    public String voiceModelChoice;
    /**
     * Uptime before which the cooldown lasts; onCreate sets it three minutes past startTime when
     * the voice marker file exists, and leaves it 0 otherwise.
     */
    public long cooldownUntil;
    public long voiceBlockedUntil;
    public boolean noMicMode;
    public boolean voiceListening;
    /**
     * Raised on every field start and on every stopVoiceInput that stopped something.
     */
    public int resetCount;
    public int spareCount;
    public int spareIndex;
    public Throwable initError;
    /**
     * Built once, so the same Runnable instance can be posted and removed again.
     */
    public final Runnable hideCandidatesTask = new ImeServiceTask(this, 1);

    // Packs, layout and the sign-in gate.
    public boolean packReloadPending;
    /**
     * The controller's idle runnable, taken once in onCreate.
     */
    public Runnable downloadRetryTask;
    public final Runnable idleTask = new ImeServiceTask(this, 6);
    /**
     * Raised for every new input view; the delayed RecheckTask is given the value current when it
     * was posted.
     */
    public int layoutGeneration;
    public boolean gesturesEnabled;
    /**
     * Bottom padding last measured by applyFloatingPadding, which relayouts only when a new
     * measurement differs from it.
     */
    public int navigationPadding;
    public int lastSelectionEnd;
    /**
     * Raised on every field start and passed to the background KeyTask along with the service.
     */
    public int pickerGeneration;
    public boolean gestureGuideVisible;

    /**
     * Order matters here: the settings and KeyboardConfig exist before the engines and the
     * controller that use them, the controller exists before its listeners are set, and the
     * voice-model check runs last, once the executors and files are ready.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        // Taken first, so the voice cooldown is measured from service start.
        startTime = SystemClock.uptimeMillis();
        // The new handler is given the handler that was in place before, together with a "crash"
        // file under the app's files folder.
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(Thread.getDefaultUncaughtExceptionHandler(), new File(getFilesDir(), "crash")));
        EventLogger.open(this);
        StallWatchdog.start(this);
        AppServices services = AppServices.INSTANCE;
        settings = new SettingsStore(this);
        spec = new KeyboardConfig(new ImeActionHandler(this, 3));
        emojiUsage = services.getUsageLog(this);
        touchStats = new ModelStats(new File(getFilesDir(), "touch_stats.txt"));
        // The clipboard history file is opened before loading, and a history that cannot be read
        // is only logged, so a damaged file does not stop the service from starting.
        ClipboardHistory.store = new I.EncryptedFile(new File(getFilesDir(), "clipboard.bin"), "zc_clipboard");
        ClipboardHistory.enabled = settings.prefs.getBoolean("clipboardHistory", true);
        try {
            ClipboardHistory.loadHistory();
        } catch (Throwable e) {
            Log.w("ime", "clipboard history unreadable", e);
        }
        PhraseHistory.INSTANCE.open(this);
        // The service listens for clipboard changes for its whole life; onDestroy removes the
        // listener again.
        ClipboardManager clipboard = getSystemService(ClipboardManager.class);
        if (clipboard != null) {
            clipboard.addPrimaryClipChangedListener(this);
        }

        editor = new ImeEditorBridge(this);
        // The shared translator forwards to this service's editor bridge; onDestroy clears it only
        // if it still points here.
        AppServices.forwardingTranslator.target = editor;
        // The libime folder must exist before the Chinese engine is given the user.weights file
        // inside it.
        new File(getFilesDir(), "libime").mkdirs();
        zh = new ZhInputMethod(getAssets(), new File(getFilesDir(), "libime/user.weights"), 50, new EngineStatusCallback(5));
        zh.sharedPicksSink = new ServiceAction(this, 17);
        zh.unavailableCallback = new ActionTask(0, this, MiviRixImeService.class, "showChineseLoadError", "showChineseLoadError()V", 0, 5);
        zh.userDictListener = new GlyphLayer(this, new WordStore(new File(getFilesDir(), "wordbook.tsv")), 1);
        zh.readyCallback = new ServiceTask(this, 9);
        en = new PredictiveInputEngine(new AssetSupplier(this, 3), new EngineStatusCallback(6), new AssetSupplier(this, 1));
        // The English learning file is handed to the engine as work on its own queue, not run on
        // the main thread here.
        en.postWork(new MultiActionCallable(en, new File(getFilesDir(), "english_learning.tsv"), 7));

        DictionaryRepository repository = services.getUserDictionary(this);
        HashMap panels = new HashMap();
        panels.put("zh", zh);
        panels.put("en", en);
        // The controller finds the two engines by the keys "zh" and "en" in this map.
        InputController controller = new InputController(spec, editor, panels, repository, 0);
        this.controller = controller;
        controller.stateListener = new ImeCallback(new ServiceAction(this, 18), this, 8);
        controller.cursorHandler = new ImeActionHandler(this, 1);
        controller.capsListener = new app.ime.VoiceStartTask(this, spec.params.voiceGain, getHandler(), 0);
        controller.numberListener = new ServiceTask(this, 4);
        controller.symbolListener = new ServiceTask(this, 7);
        controller.emojiListener = new ServiceTask(this, 5);
        controller.shiftListener = new ServiceTask(this, 11);
        controller.clearListener = new ServiceTask(this, 6);
        controller.dismissListener = new ServiceTask(this, 13);
        controller.pendingTimer = new ServiceTask(this, 12);
        controller.candidateListener = new ServiceAction(this, 4);
        controller.textListener = new ServiceAction(this, 0);
        controller.cursorListener = new ServiceAction(this, 6);
        controller.soundListener = new ServiceAction(this, 7);
        controller.hintListener = new TextFormatter(7);
        downloadRetryTask = controller.idleRunnable;
        repository.primaryCallback = new ServiceTask(this, 0);
        // Once the user dictionary is ready, the controller's candidate list is rebuilt.
        repository.readyCallback = new ActionTask(0, controller, InputController.class, "refreshCandidates", "refreshCandidates()V", 0, 6);

        services.getCorrectionEngine(this).errorCallback = new ServiceAction(this, 5);
        PackManager packs = services.getVoicePacks(this);
        // All three pack listeners are ServiceAction objects bound to this service, which is how
        // onDestroy finds and removes them.
        packs.addListener(new ServiceAction(this, 14));
        packs.addListener(new ServiceAction(this, 15));
        packs.addListener(new ServiceAction(this, 16));
        syncTask = new TtsSpeaker(this, new ServiceTask(this, 10), new ServiceAction(this, 1));
        VoiceGain gain = spec.params.voiceGain;
        // The gain envelope takes its eight values from the keyboard's voiceGain parameters, in
        // the order target level, speech gate, minimum and maximum gain, step, speech attack,
        // speech release and noise rise.
        audioController = new Recognizer(new AutoGainControl(new GainEnvelope(gain.targetDbfs, gain.speechGateDb,
                gain.minGainDb, gain.maxGainDb, gain.stepDb, gain.speechAttack, gain.speechReleaseDb, gain.noiseRiseDb)),
                new ServiceAction(this, 3), new ImeActionHandler(this, 2), getSystemService(AudioManager.class), new ServiceTask(this, 2));
        voiceModelChoice = settings.voiceModelChoice();
        voiceReady = getVoiceModelNumber(getVoiceKey()) >= 2;
        // With a start at uptime 5000 and the marker file present, cooldownUntil becomes 185000.
        if (((File) voiceMarkerProvider.getValue()).exists()) {
            cooldownUntil = startTime + 180000L;
        }
        // A marker left by a model load means the process died while loading: check the files.
        File loading = (File) filesDirProvider.getValue();
        if (loading.exists()) {
            voiceCheckState = ModelState.CHECKING;
            // The marker holds the model name; it is trimmed, and the checker gets the marker's
            // time, the crash count for that name and the name itself, off the main thread while
            // the state shows CHECKING.
            String name = StringsKt.trim(FilesKt.readText(loading, Charsets.UTF_8)).toString();
            backgroundExecutor.execute(new VoiceModelChecker(this, loading.lastModified(), getVoiceModelNumber(name), name, name));
        }
    }

    @Override
    public final boolean onEvaluateFullscreenMode() {
        // The keyboard never takes over the screen, so the floating keyboard keeps the app visible.
        return false;
    }

    @Override
    public final View onCreateInputView() {
        // Every call builds a new KeyboardView, so the generation tells this view's delayed
        // recheck apart from one posted for an older view.
        layoutGeneration++;
        KeyboardView kv = new KeyboardView(this, spec, controller, (FeedbackHelper) hapticsLazy.getValue(),
                new ServiceTask(this, 14), new ServiceTask(this, 16), new ServiceAction(this, 11), new ServiceAction(this, 12),
                new ServiceAction(this, 13), new LazyValue(12), new TextFormatter(8), new TextFormatter(9),
                new ServiceTask(this, 17), new ServiceTask(this, 18), new ServiceAction(this, 2), new ServiceAction(this, 8),
                new ImeActionHandler(this, 4));
        kv.tools = new SettingsBridge(this, kv);
        kv.setOnThemeChanged(new ServiceAction(this, 10));
        kv.onOpenSignIn = new ServiceTask(this, 15);
        kv.onGestureGuideDismissed = new ServiceTask(this, 28);
        kv.setOnTranslateOpen(new ServiceTask(this, 27));
        kv.setBottomInset(new ServiceTask(this, 26));
        settings.bindPane(kv);
        keyboardView = kv;
        // Each new view starts with the gesture guide marked visible.
        gestureGuideVisible = true;
        settings.applyToController(controller, kv, zh, en, spec.params.handwriting, hapticState);
        // The recheck runs 300 ms later and carries this view, the service and the generation it
        // was posted with.
        getHandler().postDelayed(new app.ime.RecheckTask(layoutGeneration, this, kv, 300L), 300L);
        return wrap(kv);
    }

    /** The docked keyboard itself, or a floating panel holding it. */
    public final View wrap(KeyboardView kv) {
        // A view can have only one parent, so the keyboard is detached first; re-adding it to a
        // new panel in refreshFloatingLayout would otherwise throw.
        ViewParent parent = kv.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(kv);
        }
        // Cleared before the docked return, so onComputeInsets falls back to the default insets
        // when the keyboard is docked.
        panelLayout = null;
        if (!isFloating()) {
            return kv;
        }
        ImePanelLayout panel = new ImePanelLayout(this, kv);
        panel.bottomClearance = new MultiActionCallable(this, panel, 4);
        panelLayout = panel;
        return panel;
    }

    public final boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Floating is chosen per orientation; it is on by default in landscape only. */
    public final boolean isFloating() {
        boolean landscape = isLandscape();
        // In landscape the key "floatingLandscape" is read with a default of true; in portrait
        // "floatingPortrait" with a default of false.
        return settings.prefs.getBoolean(landscape ? "floatingLandscape" : "floatingPortrait", landscape);
    }

    /**
     * Used after a floating setting changes: the existing view is wrapped again and set as the
     * input view, so no new KeyboardView is built.
     */
    public final void refreshFloatingLayout() {
        KeyboardView kv = keyboardView;
        if (kv != null) {
            setInputView(wrap(kv));
        }
    }

    @Override
    public final void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // Every per-field value is reset here, so nothing from the previous field's selection,
        // composing text or translation carries over.
        selectionStart = info.initialSelStart;
        selectionEnd = info.initialSelEnd;
        recentSelections.clear();
        composingRegionSet = false;
        composingStart = -1;
        composingCursorOffset = -1;
        writtenText = "";
        writtenCursor = -1;
        pendingTranslation = null;
        resetCount++;
        int variation = info.inputType & InputType.TYPE_MASK_VARIATION;
        int klass = info.inputType & InputType.TYPE_MASK_CLASS;
        // A text field with the password, visible-password or web-password variation, or a number
        // field with the password variation, counts as a password.
        boolean password = klass == InputType.TYPE_CLASS_TEXT && (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || klass == InputType.TYPE_CLASS_NUMBER && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        // A field that asks for no personalized learning is private as well, even when it is not a
        // password.
        boolean privateMode = password || (info.imeOptions & EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING) != 0;
        hapticState = new FieldGates(privateMode);
        String options = info.privateImeOptions != null ? info.privateImeOptions : "";
        // The private options are matched as substrings, so any option string containing "nm"
        // turns the microphone off too.
        noMicMode = password || options.contains("nm") || options.contains("noMicrophoneKey");
        // On a restart of the same field the engines keep their state; only a new field resets
        // them.
        if (!restarting) {
            zh.reset();
            en.reset();
        }
        int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
        // A multi-line field, or one that sets the no-enter-action flag, gets DEFAULT whatever
        // action it names.
        boolean noAction = (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0
                || (info.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
        // For example, IME_ACTION_SEND with neither flag gives SEND; an action not listed, such as
        // IME_ACTION_PREVIOUS, gives DEFAULT.
        EnterAction enterAction = noAction ? EnterAction.DEFAULT
                : action == EditorInfo.IME_ACTION_SEARCH ? EnterAction.SEARCH
                : action == EditorInfo.IME_ACTION_SEND ? EnterAction.SEND
                : action == EditorInfo.IME_ACTION_NEXT ? EnterAction.NEXT
                : action == EditorInfo.IME_ACTION_DONE ? EnterAction.DONE
                : action == EditorInfo.IME_ACTION_GO ? EnterAction.GO : EnterAction.DEFAULT;
        // The field's own action label wins; otherwise each listed action gets a built-in label,
        // and DEFAULT gets null.
        String enterLabel = info.actionLabel != null ? info.actionLabel.toString()
                : enterAction == EnterAction.SEARCH ? "搜索" : enterAction == EnterAction.SEND ? "发送"
                : enterAction == EnterAction.NEXT ? "下一项" : enterAction == EnterAction.DONE ? "完成"
                : enterAction == EnterAction.GO ? "前往" : null;
        // The class is checked first, so a number password field gives "number"; only text fields
        // reach the email, url and password checks, with "" for every other field.
        String field = klass == InputType.TYPE_CLASS_NUMBER ? "number" : klass == InputType.TYPE_CLASS_PHONE ? "phone"
                : variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS ? "email"
                : variation == InputType.TYPE_TEXT_VARIATION_URI ? "url" : password ? "password" : "";
        List none = EmptyList.INSTANCE;
        // Keeps language, T9, slot, shift, generation, enter mode and height; the rest starts afresh.
        controller.setState(KeyboardState.copy(controller.state, null, false, null, null, "", -1, none, 0, none, privateMode,
                none, none, false, none, null, null, null, null, enterAction, enterLabel, field, null, 0, none, 6291599));
        // Runs after setState, so what the settings put on the controller applies to the new
        // state.
        settings.applyToController(controller, keyboardView, zh, en, spec.params.handwriting, hapticState);
        pickerGeneration++;
        // The picker task runs in the background with the generation current at this field start.
        backgroundExecutor.execute(new actions.KeyTask(this, pickerGeneration, 3));
        // The watchdog's "keyboard" tag stays active until onFinishInputView turns it off.
        StallWatchdog.setTagActive("keyboard", true);
    }

    @Override
    public final void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        selectionStart = newSelStart;
        selectionEnd = newSelEnd;
        // candidatesStart is negative when the editor reports no composing region, and then the
        // last known start is kept.
        if (candidatesStart >= 0) {
            composingStart = candidatesStart;
        }
        // A position this service set itself is taken off the list; any other move is the user's.
        if (newSelStart == newSelEnd && recentSelections.remove(Integer.valueOf(newSelStart))) {
            // For example, placeCursor sets 12 and remembers it; the editor reports 12..12, the
            // entry is removed and nothing else happens. A second report of 12 would count as the
            // user's move.
            return;
        }
        InputController controller = this.controller;
        // With a composing region 10 to 15, a cursor at 13 is inside; a cursor at 20, or a region
        // that is no longer reported, is outside.
        boolean inside = candidatesStart >= 0 && newSelStart >= candidatesStart && newSelEnd <= candidatesEnd;
        if (controller.state.composing.length() > 0 && !inside) {
            // The user moved the cursor away from the composing text: keep it as typed and start afresh.
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                // finishComposingText keeps the shown text in the field and only drops its
                // composing mark.
                ic.finishComposingText();
            }
            composingRegionSet = false;
            writtenText = "";
            controller.pendingCheck().reset();
        } else if (controller.state.composing.length() == 0) {
            // With nothing composing, a cursor move lets the controller decide again on automatic
            // capitals.
            controller.maybeAutoShift();
        }
    }

    @Override
    public final void onFinishInputView(boolean finishingInput) {
        // Its task runs first, before the composing text is finished and before the base class
        // ends the view.
        new ServiceTask(this, 8).a();
        InputConnection ic = getCurrentInputConnection();
        if (composingRegionSet && ic != null) {
            ic.finishComposingText();
        }
        composingRegionSet = false;
        writtenText = "";
        controller.pendingCheck().reset();
        // The English engine saves what it learned on its own work queue.
        en.postWork(new ActionTask(0, en, PredictiveInputEngine.class, "persistLearning", "persistLearning()V", 0, 7));
        backgroundExecutor.execute(new ImeServiceTask(this, 7));
        StallWatchdog.setTagActive("keyboard", false);
        super.onFinishInputView(finishingInput);
    }

    @Override
    public final void onComputeInsets(InputMethodService.Insets outInsets) {
        super.onComputeInsets(outInsets);
        ImePanelLayout panel = panelLayout;
        // When docked, or when the panel is not attached, the insets from the base class are kept.
        if (panel == null || panel.getParent() == null) {
            return;
        }
        // The floating keyboard's window spans the screen: the app keeps its size, and only the
        // container takes touches.
        View box = panel.container;
        int[] at = new int[2];
        box.getLocationInWindow(at);
        outInsets.contentTopInsets = panel.getHeight();
        outInsets.visibleTopInsets = panel.getHeight();
        outInsets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_REGION;
        // The touchable region is the container's rectangle in window coordinates: a container at
        // 40,900 sized 600 by 400 takes touches from 40,900 to 640,1300.
        outInsets.touchableRegion.set(at[0], at[1], at[0] + box.getWidth(), at[1] + box.getHeight());
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KeyboardView kv = keyboardView;
        if (kv != null) {
            // Work on the keyboard view after a rotation or similar change is posted, so it runs
            // after the change has been handled.
            getHandler().post(new ShellTask(kv, this, 9));
        }
    }

    @Override
    public final void onDestroy() {
        // Voice input is stopped first, before the recognizer it uses is unloaded further down.
        stopVoiceInput();
        ClipboardManager clipboard = getSystemService(ClipboardManager.class);
        if (clipboard != null) {
            clipboard.removePrimaryClipChangedListener(this);
        }
        PackManager packs = AppServices.INSTANCE.getVoicePacks(this);
        // Only listeners bound to this service instance are removed; listeners other objects added
        // stay.
        packs.listeners.removeIf(listener -> listener instanceof ServiceAction && ((ServiceAction) listener).service == this);
        if (AppServices.forwardingTranslator.target == editor) {
            AppServices.forwardingTranslator.target = null;
        }
        syncTask.shutdown();
        audioController.unload();
        ((UsageStore) usageLazy.getValue()).save();
        // After shutdown, tasks already queued still run, but new ones are rejected.
        backgroundExecutor.shutdown();
        translateExecutor.shutdown();
        keyboardView = null;
        super.onDestroy();
    }

    @Override
    public final void onPrimaryClipChanged() {
        ClipboardManager clipboard = getSystemService(ClipboardManager.class);
        try {
            android.content.ClipData clip = clipboard.getPrimaryClip();
            // Each clip change goes to the history first; the paste preview below needs text that
            // is not blank.
            ClipboardHistory.INSTANCE.onClipChanged(clip);
            // The copied text is offered as the paste preview for pasteSuggestMs.
            String text = ClipboardHistory.extractClipText(clip);
            if (text != null && !text.isBlank()) {
                controller.setPasteText(text);
                // After pasteSuggestMs the preview is cleared only if it still shows this text:
                // copying "a" and then "b" inside the window leaves "b" in place when a's timer
                // runs.
                getHandler().postDelayed(() -> {
                    if (text.equals(controller.pasteText)) {
                        controller.setPasteText(null);
                    }
                }, spec.params.pasteSuggestMs);
            }
        } catch (Throwable e) {
            // A clip that cannot be read is logged and left out.
            Log.w("ime", "clip not read", e);
        }
    }

    public final Handler getHandler() {
        // The handler is created on first use and shared by every later post and delayed task.
        return (Handler) handlerLazy.getValue();
    }

    public final VoiceInput getSyncScheduler() {
        return (VoiceInput) voiceLazy.getValue();
    }

    public final VoiceBar getVoiceBar() {
        return voiceBar;
    }

    /** The voice-crashes file: one "model attempts" line per crash while a model loaded. */
    public final File getVoiceFile() {
        return (File) voiceFileLazy.getValue();
    }

    /** The active engine, whose composing text a starting voice input replaces. */
    public final InputListener getTranslator() {
        // The engine that pendingCheck returns is the one treated as active.
        return controller.pendingCheck();
    }

    /** For reads only: the current connection, or null. */
    public final InputConnection getExternalInputConnection() {
        return getCurrentInputConnection();
    }

    /** Reads the whole field and its selection; null when the editor gives no text. */
    public static Segment readEditorText(InputConnection ic) {
        // Flags 0 asks for a one-time read, not for updates to follow.
        ExtractedText text = ic.getExtractedText(new ExtractedTextRequest(), 0);
        if (text == null || text.text == null) {
            return null;
        }
        int offset = text.startOffset;
        // The selection in ExtractedText is relative to startOffset; with startOffset 100 and
        // selectionStart 5 the absolute start is 105.
        return new Segment(text.selectionStart + offset, text.selectionEnd + offset, text.text.toString());
    }

    /** Reads the field in the background, then hands the connection and text to callback on the main thread. */
    public final void withInputText(C.p_2 callback) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            // With no connection, the callback gets two nulls at once on the calling thread, never
            // through the executor.
            callback.c(null, null);
            return;
        }
        // The field is read on the background thread, so a slow editor does not block the main
        // thread.
        backgroundExecutor.execute(new app.bridge.DispatchTask(this, ic, callback, 12));
    }

    public final void markInputActivity() {
        lastInputTime = SystemClock.uptimeMillis();
    }

    public static boolean wasRecentlyTyped(MiviRixImeService service) {
        // True within 300 ms of the last write: with lastInputTime 1000, uptime 1250 gives true
        // and 1300 gives false.
        return SystemClock.uptimeMillis() - service.lastInputTime < 300L;
    }

    /** Writes the controller's composing text into the editor. */
    public final void writeComposing(String composing) {
        // Stored before the connection check, so the controller's text is kept even when no editor
        // is connected.
        writtenText = composing;
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        markInputActivity();
        if (composing.length() == 0) {
            if (composingRegionSet) {
                // An empty update clears the shown composing text only when a region was set, so
                // no empty text is sent to an editor without one.
                ic.setComposingText("", 1);
            }
            composingRegionSet = false;
            return;
        }
        if (!composingRegionSet) {
            // A new composing region begins at the current selection start; later updates to the
            // same region keep that start.
            composingStart = selectionStart;
        }
        // setComposingText reports whether the editor took the text, and that decides whether a
        // region now exists.
        boolean written = ic.setComposingText(composing, 1);
        composingRegionSet = written;
        // An editor that takes no composing text gets the word once typing pauses.
        if (!written && !pendingUpdate) {
            pendingUpdate = true;
            // The retry is posted 300 ms later and pendingUpdate stays set until commitPendingWord
            // clears it.
            getHandler().postDelayed(new app.bridge.DelayedRunnable(this, 1), 300L);
        }
    }

    /** Moves the editor cursor to cursor inside the composing text; -1 or the end leaves it after the text. */
    public final void placeCursor(String composing, int cursor) {
        // With "nihao", cursor 2 gives offset 2; cursor 5 or -1 both give -1, the end.
        int offset = cursor >= 0 && cursor < composing.length() ? cursor : -1;
        // When the cursor is asked for the end and was already there, no selection is sent.
        if (offset < 0 && composingCursorOffset < 0) {
            return;
        }
        composingCursorOffset = offset;
        InputConnection ic = getCurrentInputConnection();
        if (ic == null || composingStart < 0) {
            return;
        }
        // With composingStart 10, offset 2 puts the cursor at 12; offset -1 with a 5-letter text
        // puts it at 15.
        int at = composingStart + (offset < 0 ? composing.length() : offset);
        ic.setSelection(at, at);
        // Remembered so the editor's report of this position is taken as the service's own move,
        // not the user's.
        remember(at);
    }

    public final void remember(int position) {
        recentSelections.addLast(position);
        // The store keeps at most 16 positions; the oldest is dropped first.
        while (recentSelections.size() > 16) {
            recentSelections.removeFirst();
        }
    }

    /** The composing word that the editor could not show is committed as typed. */
    public final void commitPendingWord(boolean keep) {
        pendingUpdate = false;
        // When keep is false and something is composing, the active engine is disabled; the flag
        // is cleared either way.
        if (!keep && controller.state.composing.length() > 0) {
            controller.pendingCheck().setEnabled(false);
        }
    }

    public final void setPendingText(String text) {
        writtenText = text;
        // A non-empty text counts as having a composing region, an empty one as having none.
        composingRegionSet = text.length() > 0;
    }

    /** Splits a translation into words, each with a gloss in the user's language when a pack has one. */
    public final List toTerms(String translated, String target, DictionaryRepository repository) {
        ArrayList terms = new ArrayList();
        String nativeTag = repository.languages.nativeTag;
        Matcher words = WORD.matcher(translated);
        int end = 0;
        // For "Hello, world" the terms are "Hello", then ", " without a gloss, then "world"; text
        // between matches is kept as its own term so the pieces join back to the whole.
        while (words.find()) {
            if (words.start() > end) {
                terms.add(new TranslatedWord(translated.substring(end, words.start()), null, null));
            }
            // No gloss is looked up when the target language is the user's own language.
            Gloss gloss = target.equals(nativeTag) ? null : repository.gloss(words.group(), null, nativeTag);
            terms.add(new TranslatedWord(words.group(), gloss != null ? gloss.text : null, gloss != null ? gloss.pos : null));
            end = words.end();
        }
        // Any text after the last word, such as a closing full stop, becomes a final term without
        // a gloss.
        if (end < translated.length()) {
            terms.add(new TranslatedWord(translated.substring(end), null, null));
        }
        return terms;
    }

    /** Runs task once no composing text is pending, so the field read is the final one. */
    public final void runWhenReady(Runnable task) {
        // With nothing composing the task runs at once, on the calling thread.
        if (controller.state.composing.length() == 0) {
            task.run();
        } else {
            pendingAutoCommit = task;
            // The controller is given an action that runs the held task once the composing text
            // has gone.
            controller.pendingAction = new ServiceTask(this, 29);
        }
    }

    public final void clearTranslation() {
        pendingTranslation = null;
        controller.setFrame(null);
    }

    /** Stops voice input; true when something was listening. */
    public final boolean stopVoiceInput() {
        boolean stopped = false;
        // Two sources are checked, the speech-recognizer input and the local recording session;
        // either one being active counts as a stop.
        VoiceInput voice = getSyncScheduler();
        if (voice.listening) {
            // The stop is posted to the voice input's own handler rather than run here.
            voice.handler.post(new RecognizerTask(voice, 1));
            stopped = true;
        }
        Recognizer recognizer = audioController;
        RecordingSession session = recognizer != null ? recognizer.session : null;
        if (session != null && session.active) {
            // Here only the session's stop request is set.
            session.stopRequested = true;
            stopped = true;
        }
        if (stopped) {
            // The count rises and the listening display goes off only when something was actually
            // stopped.
            resetCount++;
            voiceListening = false;
            KeyboardView kv = keyboardView;
            if (kv != null) {
                kv.setListening(false);
            }
        }
        return stopped;
    }

    /** Offers the voice pack when it is missing; otherwise starts loading the local model when asked. */
    public final void refreshVoiceModel(boolean load) {
        PackManager packs = AppServices.INSTANCE.getVoicePacks(this);
        // An installed pack returns early: with load true and a recognizer present, the local
        // model starts loading, and no tip is shown.
        if (packs.getPackDir("voice-zh-en") != null) {
            if (load && audioController != null) {
                audioController.startLoading();
            }
            return;
        }
        KeyboardView kv = keyboardView;
        if (kv != null) {
            Integer progress = packs.getPackState("voice-zh-en").progress;
            boolean downloading;
            // The active download ids are read under the packs lock; the progress was read before
            // it.
            synchronized (packs.lock) {
                downloading = packs.activeIds.contains("voice-zh-en");
            }
            if (downloading) {
                // The tip shows a percentage when the pack has reported progress, and an ellipsis
                // otherwise.
                kv.showTip("语音模型下载中" + (progress != null ? " " + progress + "%" : "…"), 3000L);
            } else {
                // With no download running, the tip offers a button that starts the voice pack
                // download.
                kv.showTip("先下载语音模型", 6000L, null, new app.action.DownloadPack("voice-zh-en"), "下载");
            }
        }
    }

    public final boolean isVoiceAvailable() {
        return SpeechRecognizer.isRecognitionAvailable(this);
    }

    /** The installed voice pack's folder name, or "" without one. */
    public final String getVoiceKey() {
        File dir = AppServices.INSTANCE.getVoicePacks(this).getPackDir("voice-zh-en");
        return dir != null ? dir.getName() : "";
    }

    /** How many times loading the model named key ended the process. */
    public final int getVoiceModelNumber(String key) {
        // Lines other than "name count" are skipped, and when the name appears on several lines
        // the last one wins, so "m1 1" followed by "m1 2" gives 2.
        int attempts = 0;
        try {
            File file = getVoiceFile();
            if (file.isFile()) {
                for (Object line : FilesKt.readLines(file, Charsets.UTF_8)) {
                    String[] parts = ((String) line).split(" ");
                    if (parts.length == 2 && parts[0].equals(key)) {
                        attempts = Integer.parseInt(parts[1]);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return attempts;
    }

    public static void setLastStatus(RecognizerError status) {
        lastStatus = status;
    }

    /** The gloss pack of the current language pair. */
    public final String currentPackId() {
        return UpdateHelper.localizedGloss(spec.languages, settings.getTranslateTarget());
    }

    /** After the current pack was asked for, shows the candidates again once it is installed. */
    public final void reloadPack(boolean requested) {
        // Nothing happens unless a reload was asked for and the pack for the current language pair
        // is now installed.
        if (!packReloadPending || AppServices.INSTANCE.getVoicePacks(this).getPackDir(currentPackId()) == null) {
            return;
        }
        packReloadPending = false;
        KeyboardView kv = keyboardView;
        if (kv != null) {
            // The same posted view task as after a configuration change.
            getHandler().post(new ShellTask(kv, this, 9));
        }
    }

    /** Keeps the docked keyboard clear of the navigation bar, and of the gesture zone once known. */
    public final void applyFloatingPadding(KeyboardView kv, String label, boolean force) {
        Dialog dialog = getWindow();
        Window window = dialog != null ? dialog.getWindow() : null;
        WindowInsets insets = window != null ? window.getDecorView().getRootWindowInsets() : null;
        int padding = 0;
        // Before API 30 the padding stays 0, since those insets types are not read there.
        if (insets != null && Build.VERSION.SDK_INT >= 30) {
            padding = insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
            if (gesturesEnabled) {
                // With gestures on, the larger of the navigation bar and the mandatory gesture
                // zone is used.
                padding = Math.max(padding, insets.getInsets(WindowInsets.Type.mandatorySystemGestures()).bottom);
            }
        }
        // A relayout is requested only when the padding changed or force is set, and each such
        // change is logged with its label.
        if (force || padding != navigationPadding) {
            logDebug(label + " 导航栏=" + padding);
            navigationPadding = padding;
            kv.requestLayout();
        }
    }

    /** What the floating keyboard at panel has to keep clear of in decor. */
    public final app.ime.Insets computeInsets(ImePanelLayout panel, ViewGroup decor, boolean floating) {
        WindowInsets insets = decor.getRootWindowInsets();
        Integer bar = null;
        int caption = 0;
        int gestures = 0;
        if (insets != null && Build.VERSION.SDK_INT >= 30) {
            bar = insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
            caption = insets.getInsets(WindowInsets.Type.captionBar()).bottom;
            gestures = insets.getInsets(WindowInsets.Type.mandatorySystemGestures()).bottom;
        }
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        // The lift is the room below the panel: a decor 2000 high with the panel at 1200 and 600
        // tall gives 200; the max keeps it from going negative, and a docked keyboard always gets
        // 0.
        int lift = floating ? Math.max(0, decor.getHeight() - (at[1] + panel.getHeight())) : 0;
        // The app navigation value comes from the settings for the current rotation.
        return new app.ime.Insets(new Reading(lift, bar, caption, settings.getAppNav(rotation())), gestures);
    }

    /** The navigation band: measured now, or else the one remembered for this rotation. */
    public final Result computeNavBand(app.ime.Insets insets) {
        int position = rotation();
        Reading reading = insets.reading;
        // A measured bar above 0 is saved under "navBand" plus the rotation, so rotation 1 uses
        // "navBand1", and the result is flagged as measured.
        if (reading.bar != null && reading.bar > 0) {
            settings.prefs.edit().putInt("navBand" + position, reading.bar).apply();
            return new Result(Math.max(reading.bar, reading.caption), reading.appNav, false, position);
        }
        // Without a measurement the band saved for this rotation is used and the result is flagged
        // as remembered; in both cases a taller caption bar wins.
        return new Result(Math.max(settings.getNavBand(position), reading.caption), reading.appNav, true, position);
    }

    public final int rotation() {
        Dialog dialog = getWindow();
        // The rotation is 0 when there is no window or the decor view is not attached to a
        // display.
        return dialog != null && dialog.getWindow() != null ? dialog.getWindow().getDecorView().getDisplay() != null
                ? dialog.getWindow().getDecorView().getDisplay().getRotation() : 0 : 0;
    }

    public final void applyNavigationBarColor(int color) {
        Dialog dialog = getWindow();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            window.setNavigationBarColor(color);
        }
    }

    public static void logDebug(String message) {
        Log.d("ime", message);
    }

    public final void launchMainAppRoute(String route) {
        // The keyboard is hidden before the app opens; the new-task flag is needed to start an
        // activity from a service, and clear-top reuses an open shell activity.
        requestHideSelf(0);
        startActivity(new Intent(this, cn.mivirix.app.ShellActivity.class).putExtra("cn.mivirix.route", route)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public final void showChineseLoadError() {
        KeyboardView kv = keyboardView;
        if (kv != null) {
            kv.showTip("中文引擎没加载上，重新打开键盘再试", 3000L);
        }
    }

    /** Adds n to today's count of key in the usage statistics. */
    public final void recordCount(String key, int n) {
        UsageStore store = (UsageStore) usageLazy.getValue();
        try {
            // Updates lock the store, so counts from different threads do not overwrite each
            // other.
            synchronized (store) {
                JSONObject day = today(store);
                // A missing key counts as 0: adding 2 to a count of 3 gives 5, and to no count
                // gives 2.
                day.put(key, day.optLong(key) + n);
                // Marking the store dirty lets the save in onDestroy write the change; any failure
                // here drops the count silently.
                store.dirty = true;
            }
        } catch (Throwable ignored) {
        }
    }

    /** Counts one use of the gesture with this code today. */
    public static void recordGesture(MiviRixImeService service, String code) {
        UsageStore store = (UsageStore) service.usageLazy.getValue();
        try {
            synchronized (store) {
                JSONObject day = today(store);
                // Gesture counts sit in a nested "gestures" object for the day, created on first
                // use.
                JSONObject gestures = day.optJSONObject("gestures");
                if (gestures == null) {
                    gestures = new JSONObject();
                    day.put("gestures", gestures);
                }
                gestures.put(code, gestures.optLong(code) + 1);
                store.dirty = true;
            }
        } catch (Throwable ignored) {
        }
    }

    public static JSONObject today(UsageStore store) {
        // The day map is keyed by date; the entry for today is created when missing and stays in
        // the map, so the caller's edits go into the store.
        TreeMap days = store.load();
        String date = DeviceInfo.todayDate();
        JSONObject day = (JSONObject) days.get(date);
        if (day == null) {
            day = new JSONObject();
            days.put(date, day);
        }
        return day;
    }
}
