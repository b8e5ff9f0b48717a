/*
 * A single-argument callback whose behaviour is chosen by mode, with two untyped slots, first and
 * second, holding whatever objects that mode casts them to. The three-argument constructor swaps
 * its arguments on store, so callers must pass them in that order; the two-argument constructor
 * fixes mode 1. The modes forward download and pack progress, merge candidate results into
 * InputController, build keyboard drag callbacks, save or delete tokens, check handwriting
 * readiness, post text through a Handler, sync keyboard state into the IME service, send gloss
 * requests, label clipboard buttons and measure audio frame levels. Any Throwable raised in a
 * branch is rethrown unchanged.
 */
package app.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import app.action.KeyboardState;
import app.action.Result;

import app.client.Timeouts;
import app.client.Tokens;
import app.client.TranslationClient;
import app.client.UpdateInfo;

import app.crypto.UpdateManifest;
import app.crypto.PackManager;

import app.emoji.ClipboardPanel;

import app.handwriting.InkStyle;
import app.handwriting.ModelLoader;
import app.handwriting.WordFile;

import app.ime.AppServices;
import app.ime.ListeningGate;
import app.ime.ErrorHandler;
import app.ime.ServiceCallback;
import app.ime.SettingsStore;
import app.ime.ResultHandler;

import keyboard.LexiconEntry;
import keyboard.KeyAction;
import keyboard.DragUpdateCallback;
import keyboard.InputController;
import keyboard.AssetSource;
import keyboard.KeyboardView;
import keyboard.KeyAccessibilityProvider;

import voice.RecordingSession;

import cn.mivirix.app.ShellActivity;
import cn.mivirix.ime.MiviRixImeService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import kotlin.text.Charsets;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/** 按 mode 分派的单参数回调：下载进度、候选结果、键盘状态、录音帧等。 */
public final class ImeCallback implements C.l_2 {

    /**
     * Chooses the branch in b. Values 0 to 15 have their own cases; any other value falls to the
     * default, which closes a RecordingSession with a message.
     */
    public final int mode;
    /**
     * Holds a different object in each mode and is cast inside each case; the constructors decide
     * which argument lands here.
     */
    public final Object first;
    public final Object second;

    /**
     * Preview-adjust callback: mode 1, with the keyboard view in first and the activity in second.
     */
    public ImeCallback(KeyboardView keyboardView, ShellActivity shellActivity) {
        this.mode = 1;
        this.first = keyboardView;
        this.second = shellActivity;
    }

    /**
     * Arguments are stored crosswise: obj goes to second and obj2 to first. For example, new
     * ImeCallback(handler, callback, 7) leaves the Handler in second, which is where case 7 looks
     * for it.
     */
    public ImeCallback(Object obj, Object obj2, int i) {
        this.mode = i;
        this.second = obj;
        this.first = obj2;
    }

    /**
     * Runs the branch for mode on obj. It returns Unit in most modes, a Float in mode 2, a
     * DragUpdateCallback in mode 4 and whatever postJson returns in mode 12.
     */
    @Override
    public final Object b(Object obj) {
        try {
            switch (this.mode) {
                case 0: {
                    ShellActivity shellActivity = (ShellActivity) this.second;
                    UpdateInfo updateinfo = (UpdateInfo) this.first;
                    Integer percent = (Integer) obj;
                    // getClass fails with a NullPointerException on a null percent, so a null is
                    // never stored as the progress.
                    percent.getClass();
                    ShellActivity.downloadPercent = percent;

                    JSONObject jSONObject = shellActivity.downloadJson(updateinfo, null);
                    // The event goes through the current activity instance, not the one held in
                    // second; when no activity is current, the event is dropped.
                    ShellActivity shellActivity2 = ShellActivity.current;
                    if (shellActivity2 == null) {
                        return kotlin.Unit.INSTANCE;
                    }
                    shellActivity2.runOnUiThread(new EventPoster(shellActivity2, jSONObject, 1));
                    return kotlin.Unit.INSTANCE;
                }
                case 1: {
                    boolean saved = ((Boolean) obj).booleanValue();
                    KeyboardView keyboardView = (KeyboardView) this.first;
                    List list = ShellActivity.sizeLabels;
                    // 8 is View.GONE. The keyboard view is hidden before the page is told whether
                    // the adjustment was saved.
                    keyboardView.setVisibility(8);
                    JSONObject event = new JSONObject().put("saved", saved);
                    Intrinsics.checkNotNullExpressionValue(event, "put(...)");
                    ((ShellActivity) this.second).sendEvent("preview.adjusted", event);
                    return kotlin.Unit.INSTANCE;
                }
                case 2: {
                    // Reads the y value of point obj from an interleaved x,y float array, so point
                    // 2 reads index 5.
                    int index = ((Integer) obj).intValue() * 2 + 1;
                    float f = ((float[]) this.second)[index];
                    InkStyle inkStyle = (InkStyle) this.first;
                    // Shifts by positionY and scales by radius. For example, y 30, positionY 10
                    // and radius 0.5 give 10.0.
                    return Float.valueOf((f - inkStyle.positionY) * inkStyle.radius);
                }
                case 3: {
                    Result result = (Result) obj;
                    Intrinsics.checkNotNullParameter(result, "result");
                    InputController controller = (InputController) this.first;
                    String currentMode = controller.state.language;
                    String requestMode = (String) this.second;
                    // A result for a language other than the current one is ignored.
                    if (Intrinsics.areEqual(requestMode, currentMode)) {
                        HashMap reqGen = controller.cache;
                        // The cache maps each language to the newest generation it has accepted,
                        // with a missing entry counting as 0. Older results are dropped as stale;
                        // a result with an equal generation is still applied.
                        Integer num = (Integer) reqGen.get(requestMode);
                        int intValue = num != null ? num.intValue() : 0;
                        int generation = result.generation;
                        if (generation >= intValue) {
                            reqGen.put(requestMode, generation);
                            List candidates = result.candidates;
                            int size = candidates.size();
                            // The default cursor positions are the identity, for example [0, 1, 2]
                            // for three candidates, and no favorite flags are set. Both are
                            // replaced below if extra words are inserted.
                            int[] identity = new int[size];
                            for (int i = 0; i < size; i++) {
                                identity[i] = i;
                            }
                            controller.pendingCursorPositions = identity;
                            controller.favoriteFlags = new boolean[candidates.size()];
                            boolean empty = candidates.isEmpty();
                            List notes = result.candidateReadings;
                            kotlin.Pair pair;
                            // Extra words are added only when there are candidates, the state is
                            // not restricted and result.firstCoversInput is set.
                            if (!empty && !controller.state.restricted && result.firstCoversInput) {
                                // 按首个候选取至多 3 个关联词，插在前 3 个候选之后
                                List extras = CollectionsKt.take(CollectionsKt.distinct((Iterable) controller.hintListener.b(candidates.get(0))), 3);
                                // With no hint words, the lists from the result are used as they
                                // are, and the identity arrays set above remain.
                                if (extras.isEmpty()) {
                                    pair = new kotlin.Pair(candidates, notes);
                                } else {
                                    // The merged order is the first min(3, size) candidates, then
                                    // the extras, then the remaining candidates. For example, 5
                                    // candidates and 2 extras give c0 c1 c2 x0 x1 c3 c4.
                                    int min = Math.min(3, candidates.size());
                                    ArrayList arrayList = new ArrayList<>(candidates.size() + extras.size());
                                    ArrayList arrayList2 = new ArrayList<>(arrayList.size());
                                    ArrayList arrayList3 = new ArrayList<>(arrayList.size());
                                    ArrayList arrayList4 = new ArrayList<>(arrayList.size());
                                    for (int i2 = 0; i2 < min; i2++) {
                                        // Each copied candidate goes through
                                        // InputController.onEntry with its index and the four
                                        // output lists.
                                        InputController.onEntry(arrayList, candidates, arrayList2, notes, arrayList3, arrayList4, i2);
                                    }
                                    for (String s : (List<String>) extras) {
                                        arrayList.add(s);
                                        // Each extra gets an empty note, position 0 and a true
                                        // flag, so the four lists stay aligned by index.
                                        arrayList2.add("");
                                        arrayList3.add(Integer.valueOf(0));
                                        arrayList4.add(Boolean.TRUE);
                                    }
                                    int total = candidates.size();
                                    for (; min < total; min++) {
                                        InputController.onEntry(arrayList, candidates, arrayList2, notes, arrayList3, arrayList4, min);
                                    }
                                    // The position and flag lists are unboxed into the arrays the
                                    // controller keeps, replacing the identity defaults.
                                    int[] iArr = new int[arrayList3.size()];
                                    Iterator it = arrayList3.iterator();
                                    int i3 = 0;
                                    while (it.hasNext()) {
                                        iArr[i3] = ((Number) it.next()).intValue();
                                        i3++;
                                    }
                                    controller.pendingCursorPositions = iArr;
                                    boolean[] zArr = new boolean[arrayList4.size()];
                                    Iterator it2 = arrayList4.iterator();
                                    int i4 = 0;
                                    while (it2.hasNext()) {
                                        zArr[i4] = ((Boolean) it2.next()).booleanValue();
                                        i4++;
                                    }
                                    controller.favoriteFlags = zArr;
                                    pair = new kotlin.Pair(arrayList, arrayList2);
                                }
                            } else {
                                pair = new kotlin.Pair(candidates, notes);
                            }

                            List newCandidates = (List) pair.getFirst();
                            List newNotes = (List) pair.getSecond();
                            KeyboardState state = controller.state;
                            // The expanded flag survives only while the result has candidates.
                            boolean expanded = !candidates.isEmpty() && controller.state.expanded;
                            // The new state takes the result's composing text, cursor, generation,
                            // readings, t9 pick and ink, together with the merged candidates and
                            // notes; the other arguments are passed to copy as given.
                            controller.setState(KeyboardState.copy(state, null, false, null, null, result.composing, result.composingCursor, newCandidates, result.generation, newNotes, false, result.readings, result.t9Picked, expanded, null, null, null, null, null, null, null, null, null, 0, result.ink, 8380943));
                            // When the composing text becomes empty, any pending action runs once;
                            // it is cleared before it is invoked, so a nested update cannot run it
                            // again. Auto-shift is then re-evaluated.
                            if (result.composing.length() == 0) {
                                C.a_2 onCancel = controller.pendingAction;
                                if (onCancel != null) {
                                    controller.pendingAction = null;
                                    onCancel.a();
                                }
                                controller.maybeAutoShift();
                            }
                        }
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 4: {
                    KeyAction target = (KeyAction) obj;
                    Intrinsics.checkNotNullParameter(target, "target");
                    KeyboardView keyboardView2 = (KeyboardView) this.second;
                    // adjustment may be null, in which case the panel handed to the drag callback
                    // is null too.
                    LexiconEntry adjustmentState = keyboardView2.adjustment;
                    KeyAccessibilityProvider panel = adjustmentState != null ? adjustmentState.position : null;
                    View view = keyboardView2.getKeyboard();
                    // 键盘区高度减去上下内边距。
                    float paddingTop = (float) (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom());
                    // The screen density comes from the AssetSource's resources and is passed to
                    // the drag callback along with the usable height.
                    float f2 = ((AssetSource) this.first).getResources().getDisplayMetrics().density;

                    DragUpdateCallback callback = new DragUpdateCallback(adjustmentState, panel,
                            keyboardView2, target, paddingTop, f2);
                    return callback;
                }
                case 5: {
                    Tokens bundle = (Tokens) obj;
                    I.EncryptedFile tokenFile = (I.EncryptedFile) this.second;
                    // A null bundle deletes the token file. Otherwise the access token and refresh
                    // token are written as UTF-8 text on two lines, access token first.
                    if (bundle == null) {
                        tokenFile.file.delete();
                    } else {
                        String tokensLine = bundle.accessToken + "\n" + bundle.refreshToken;
                        byte[] bytes = tokensLine.getBytes(Charsets.UTF_8);
                        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                        tokenFile.write(bytes);
                    }
                    // After tokens are saved, a set sessionEnded flag is cleared. The read before
                    // the write skips the edit when the flag is already false.
                    if (bundle != null) {
                        SettingsStore settingsStore = (SettingsStore) this.first;
                        SharedPreferences sharedPreferences = settingsStore.prefs;
                        if (sharedPreferences.getBoolean("sessionEnded", false)) {
                            sharedPreferences.edit().putBoolean("sessionEnded", false).apply();
                        }
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 6: {
                    boolean enabled = ((Boolean) obj).booleanValue();
                    kotlin.Unit unit = kotlin.Unit.INSTANCE;
                    SettingsStore settingsStore = (SettingsStore) this.first;
                    Object outcome;
                    try {
                        // The outcome is Unit only when enabled is true and the engine's cached
                        // model file equals the file from modelDirProvider. Any other path throws
                        // an IllegalStateException carrying the engine's load error, or a default
                        // download prompt when there is none, and the exception is captured as a
                        // Result failure.
                        boolean ready = false;
                        if (enabled) {
                            AppServices appServices = AppServices.INSTANCE;
                            Context context = settingsStore.appContext;
                            Intrinsics.checkNotNullExpressionValue(context, "app");
                            ModelLoader modelLoader = appServices.getCorrectionEngine(context);
                            WordFile cachedModel = modelLoader.cachedModel;
                            ready = cachedModel != null && cachedModel.file.equals(modelLoader.modelDirProvider.a());
                        }
                        if (ready) {
                            outcome = unit;
                        } else {
                            AppServices appServices = AppServices.INSTANCE;
                            Context context = settingsStore.appContext;
                            Intrinsics.checkNotNullExpressionValue(context, "app");
                            String error = appServices.getCorrectionEngine(context).describeLoadError();
                            throw new IllegalStateException(
                                    (error == null ? "请先下载手写模型，下载完成后再开启" : error).toString());
                        }
                    } catch (Throwable th) {
                        outcome = new kotlin.Result.Failure(th);
                    }
                    ((C.l_2) this.second).b(new p.d_2(outcome));
                    return unit;
                }
                case 7: {
                    String text = (String) obj;
                    Set set = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(text, "t");
                    ImeCallback callback = (ImeCallback) this.first;
                    Handler handler = (Handler) this.second;
                    // The text is handed to the callback on the Handler's thread as ShellTask kind
                    // 13.
                    handler.post(new ShellTask(callback, text, 13));
                    return kotlin.Unit.INSTANCE;
                }
                case 8: {
                    C.l_2 callback = (C.l_2) this.second;
                    MiviRixImeService service = (MiviRixImeService) this.first;
                    KeyboardState state = (KeyboardState) obj;
                    Set set = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(state, "state");
                    // The outer callback sees the new state before the service updates its own
                    // bookkeeping.
                    callback.b(state);
                    // On a language change, modeSwitchNote records the new language. After the
                    // first change it also gives the switch source, with default text when
                    // switchSource is null, and the local time formatted as MM-dd HH:mm:ss.
                    if (!Intrinsics.areEqual(state.language, service.lastMode)) {
                        String note;
                        if (service.lastMode == null) {
                            note = state.language;
                        } else {
                            String source = service.switchSource == null ? "按键或手势" : service.switchSource;
                            note = state.language + "（" + source + "切过来，"
                                    + new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US).format(new Date()) + "）";
                        }
                        MiviRixImeService.modeSwitchNote = note;
                        service.lastMode = state.language;
                    }
                    boolean contains = state.panels.contains("clipboard");
                    // The clipboard and wordCards counts rise only when a panel goes from hidden
                    // to shown, because the shown flags are updated after these checks.
                    if (contains && !service.clipboardShown) {
                        service.recordCount("clipboard", 1);
                    }
                    if (state.card != null && !service.wordCardsShown) {
                        service.recordCount("wordCards", 1);
                    }
                    service.clipboardShown = contains;
                    service.wordCardsShown = state.card != null;
                    String composing = state.composing;
                    int cursor = state.composingCursor;
                    String written = service.writtenText;
                    int writtenCursor = service.writtenCursor;
                    boolean paused = service.syncPaused;
                    Intrinsics.checkNotNullParameter(composing, "composing");
                    Intrinsics.checkNotNullParameter(written, "written");
                    // 编辑区内容或光标与已写入的不同时才同步
                    if (!paused && (!composing.equals(written) || cursor != writtenCursor)) {
                        // Non-empty composing text fires onComposing, and voiceListening is
                        // cleared. The composing text and cursor are then written, and
                        // writtenCursor keeps the cursor for the comparison on the next state.
                        if (state.composing.length() > 0) {
                            service.onComposing.a();
                        }
                        if (service.voiceListening) {
                            service.voiceListening = false;
                        }
                        service.writeComposing(state.composing);
                        int newCursor = service.writtenCursor = state.composingCursor;
                        service.placeCursor(state.composing, newCursor);
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 9: {
                    String text = (String) obj;
                    Set set = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(text, "t");
                    ResultHandler receiver = (ResultHandler) this.first;
                    Handler handler2 = (Handler) this.second;
                    handler2.post(new ShellTask(receiver, text, 11));
                    return kotlin.Unit.INSTANCE;
                }
                case 10: {
                    String message = (String) obj;
                    Set set = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(message, "m");
                    ErrorHandler receiver = (ErrorHandler) this.first;
                    ((Handler) this.second).post(new ShellTask(receiver, message, 12));
                    return kotlin.Unit.INSTANCE;
                }
                case 11: {
                    String text = (String) obj;
                    Set set = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(text, "text");
                    // Voice text is forwarded only while the gate's a() returns true and the text
                    // is non-empty. The service is then marked as voice listening, which case 8
                    // clears when composing text is synced.
                    if ((Boolean) ((ListeningGate) this.second).a() && text.length() > 0) {
                        AppServices.forwardingTranslator.setComposingText(text);
                        ((MiviRixImeService) this.first).voiceListening = true;
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 12: {
                    JSONArray array = (JSONArray) obj;
                    Intrinsics.checkNotNullParameter(array, "array");
                    // The body holds the items array and, under "to", the string from first. It is
                    // posted to /v2/gloss with the client's shared timeouts.
                    JSONObject body = new JSONObject()
                            .put("items", array)
                            .put("to", (String) this.first);
                    Intrinsics.checkNotNullExpressionValue(body, "put(...)");
                    Timeouts timeouts = TranslationClient.timeouts;
                    return ((TranslationClient) this.second).postJson("/v2/gloss", body, timeouts);
                }
                case 13: {
                    int progress = (Integer) obj;
                    // Progress is keyed by the manifest's name.
                    String packId = ((UpdateManifest) this.first).name;
                    ((PackManager) this.second).updateProgress(packId, progress);
                    return kotlin.Unit.INSTANCE;
                }
                case 14: {
                    TextView button = (TextView) obj;
                    Intrinsics.checkNotNullParameter(button, "b");
                    ClipboardPanel panel = (ClipboardPanel) this.second;
                    // pickSink turns the clip text into a button label. The button is disabled
                    // either way; when the label is null it shows "已存" and the panel posts
                    // ActionRunnable kind 8 after 600 ms.
                    String label = (String) panel.pickSink.b((String) this.first);
                    button.setText(label != null ? label : "已存");
                    button.setEnabled(false);
                    if (label == null) {
                        panel.postDelayed(new ActionRunnable(8, panel), 600L);
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 15: {
                    float[] frame = (float[]) obj;
                    Intrinsics.checkNotNullParameter(frame, "frame");
                    ((RecordingSession) this.second).queue.put(frame);
                    // For example, a frame of four samples of 0.1 has a mean square of 0.01, which
                    // gives -20 dB. max(1, length) avoids dividing by zero on an empty frame, and
                    // 1e-10 keeps log10 finite for silence, at about -100 dB.
                    double d = 0.0;
                    for (float sample : frame) {
                        double d2 = sample;
                        d += d2 * d2;
                    }
                    // 帧的平均能量换算成分贝
                    Float level = (float) (Math.log10(d / Math.max(1, frame.length) + 1e-10) * 10);
                    ((ServiceCallback) this.first).b(level);
                    return kotlin.Unit.INSTANCE;
                }
                default: {
                    String message = (String) obj;
                    RecordingSession session = (RecordingSession) this.second;
                    ImeCallback callback = (ImeCallback) this.first;
                    Intrinsics.checkNotNullParameter(message, "message");
                    // finished is set before the callback runs, so only the first message for a
                    // session is delivered and later ones are ignored.
                    boolean isFinished = session.finished;
                    session.finished = true;
                    if (!isFinished) {
                        callback.b(message);
                    }
                    return kotlin.Unit.INSTANCE;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Rethrows any Throwable, including checked exceptions, without wrapping it, by an unchecked
     * generic cast. The declared return value is never produced.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
