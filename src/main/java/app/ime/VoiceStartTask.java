/*
 * Holds three deferred actions chosen by kind. Kind 0 starts a press-to-talk voice input by
 * running a series of checks in order: whether voice is allowed in the current field, whether an
 * earlier model check left a result to show, whether the voice pack is present, whether microphone
 * permission is granted, and whether the model is blocked or cooling down. Each failing check sets
 * a status, hides the voice bar and usually shows a tip. When every check passes, it builds
 * session gates, result and error handlers and a gain envelope, then starts either system
 * recognition or the on-device recognizer with its own audio and decode threads. Kinds 1 and 2
 * serve the Chinese input method: kind 1 flushes pending strokes and predicts from the best
 * candidate, and kind 2 applies word suggestions only while the engine's input still matches.
 */
package app.ime;

import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import kotlin.jvm.internal.Intrinsics;
import app.action.DotMatrixStyle;
import app.action.DownloadPack;
import app.action.RetryAction;
import app.action.VoiceGain;
import app.bridge.ActionRunnable;
import app.bridge.ImeCallback;
import app.bridge.MultiActionCallable;
import app.ime.input.CandidateRow;
import app.ime.input.ZhInputMethod;
import app.keyboard.spec.KeyboardConfig;
import keyboard.InputController;
import keyboard.KeyboardView;
import keyboard.RecognitionRunnable;
import keyboard.SystemRecognitionTask;
import cn.mivirix.engine.Libime;
import cn.mivirix.ime.VoicePermissionActivity;
import cn.mivirix.ime.MiviRixImeService;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import voice.GainEnvelope;
import voice.RecordingSession;
import voice.RecordingTask;
import voice.Recognizer;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class VoiceStartTask implements C.a_2 {
    public final int kind;
    /**
     * The three Object fields change type with kind. Kind 0 holds the service, a VoiceGain and a
     * Handler. Kinds 1 and 2 hold a ZhInputMethod and an input String, and then either a
     * completion action (kind 1) or a word list (kind 2).
     */
    public final Object service;
    public final Object config;
    public final Object extra;

    public VoiceStartTask(Object service, Object config, Object extra, int kind) {
        this.kind = kind;
        this.service = service;
        this.config = config;
        this.extra = extra;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                MiviRixImeService service = (MiviRixImeService) this.service;
                VoiceGain config = (VoiceGain) this.config;
                Handler handler = (Handler) extra;
                Recognizer recognizer = service.audioController;
                RecordingSession session;
                // When a recording session is already active or system recognition is listening,
                // the press is ignored completely, with no status and no tip.
                if ((recognizer == null || (session = recognizer.session) == null || !session.active)
                        && !service.getSyncScheduler().listening) {
                    InputController controller = service.controller;
                    if (controller == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("controller");
                        throw null;
                    }
                    // A restricted controller state or no-mic mode skips every later check and
                    // goes to the final branch, which sets NOT_HERE and shows a tip.
                    if (!controller.state.restricted && !service.noMicMode) {
                        ModelState modelState = service.voiceCheckState;
                        RetryAction retry = RetryAction.INSTANCE;
                        // A leftover model-check result outranks every other check. Its ordinal
                        // picks the tip: 0 shows a 3000 ms tip with no action, 1 a tip with a
                        // re-download action for the voice pack, 2 a tip with no action, and 3 a
                        // tip with the retry action. Any other ordinal throws.
                        if (modelState != null) {
                            service.getVoiceBar().hide();
                            ModelState currentState = service.voiceCheckState;
                            if (currentState != null) {
                                int ordinal = currentState.ordinal();
                                if (ordinal != 0) {
                                    if (ordinal != 1) {
                                        if (ordinal != 2) {
                                            if (ordinal != 3) {
                                                throw new NoWhenBranchMatchedException();
                                            }
                                            KeyboardView keyboardView = service.keyboardView;
                                            if (keyboardView != null) {
                                                keyboardView.showTip("\u8fd9\u53f0\u624b\u673a\u52a0\u8f7d\u4e0d\u4e86\u8bed\u97f3\u6a21\u578b", 6000L, null, retry, "\u91cd\u8bd5", true);
                                            }
                                        } else {
                                            KeyboardView keyboardView = service.keyboardView;
                                            if (keyboardView != null) {
                                                keyboardView.showTip("\u52a0\u8f7d\u8bed\u97f3\u6a21\u578b\u65f6\u952e\u76d8\u88ab\u7cfb\u7edf\u5173\u6389\u4e86\uff0c\u591a\u534a\u662f\u5185\u5b58\u4e0d\u591f\uff1a\u5173\u6389\u51e0\u4e2a\u5e94\u7528\u518d\u8bd5", 6000L, null, null, null, true);
                                            }
                                        }
                                    } else {
                                        KeyboardView keyboardView = service.keyboardView;
                                        if (keyboardView != null) {
                                            keyboardView.showTip("\u8bed\u97f3\u6a21\u578b\u6587\u4ef6\u635f\u574f\uff0c\u5df2\u5220\u9664", 6000L, null, new DownloadPack("voice-zh-en"), "\u91cd\u65b0\u4e0b\u8f7d", true);
                                        }
                                    }
                                } else {
                                    KeyboardView keyboardView = service.keyboardView;
                                    if (keyboardView != null) {
                                        keyboardView.showTip("\u6b63\u5728\u68c0\u67e5\u8bed\u97f3\u6a21\u578b\u2026", 3000L, null, null, null, true);
                                    }
                                }
                                // The state is cleared after its tip unless it is CHECKING. A
                                // checking result therefore keeps showing on each press, while any
                                // other result is shown once and the next press goes on to the
                                // normal checks.
                                if (currentState != ModelState.CHECKING) {
                                    service.voiceCheckState = null;
                                }
                            }
                        } else if (AppServices.INSTANCE.getVoicePacks(service).getPackDir("voice-zh-en") == null) {
                            MiviRixImeService.setLastStatus(RecognizerError.NO_PACK);
                            service.getVoiceBar().hide();
                            service.refreshVoiceModel(false);
                        } else if (service.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                            MiviRixImeService.setLastStatus(RecognizerError.NO_MIC);
                            service.getVoiceBar().hide();
                            KeyboardView keyboardView = service.keyboardView;
                            if (keyboardView != null) {
                                keyboardView.showTip("\u9700\u8981\u9ea6\u514b\u98ce\u6743\u9650\uff0c\u6388\u6743\u540e\u518d\u6309\u4f4f\u8bf4\u8bdd", 3000L, null, null, null, true);
                            }
                            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which Android requires
                            // when an activity is started from a service context rather than from
                            // an activity.
                            service.startActivity(new Intent(service, VoicePermissionActivity.class).addFlags(268435456));
                        } else {
                            boolean voiceReady = service.voiceReady;
                            RecognizerError blocked = RecognizerError.BLOCKED;
                            // Both blocked cases apply only while system recognition is
                            // unavailable. When isVoiceAvailable returns true, they fall through
                            // so that system recognition can take over.
                            if (voiceReady && !service.isVoiceAvailable()) {
                                MiviRixImeService.setLastStatus(blocked);
                                service.getVoiceBar().hide();
                                KeyboardView keyboardView = service.keyboardView;
                                if (keyboardView != null) {
                                    keyboardView.showTip("\u8fd9\u53f0\u624b\u673a\u52a0\u8f7d\u4e0d\u4e86\u8bed\u97f3\u6a21\u578b", 6000L, null, retry, "\u91cd\u8bd5", true);
                                }
                            } else if (SystemClock.uptimeMillis() < service.cooldownUntil && !service.isVoiceAvailable()) {
                                MiviRixImeService.setLastStatus(blocked);
                                service.getVoiceBar().hide();
                                KeyboardView keyboardView = service.keyboardView;
                                if (keyboardView != null) {
                                    keyboardView.showTip("\u8bed\u97f3\u6a21\u578b\u521a\u51fa\u8fc7\u9519\uff0c\u8fc7\u4e24\u4e09\u5206\u949f\u518d\u8bd5", 3000L, null, null, null, true);
                                }
                            } else {
                                service.recordCount("voice", 1);
                                // Removing the task before posting it keeps only one hide task
                                // pending. Each voice start pushes it back to 300000 ms, five
                                // minutes, from now.
                                service.getHandler().removeCallbacks(service.hideCandidatesTask);
                                service.getHandler().postDelayed(service.hideCandidatesTask, 300000L);
                                InputController controller2 = service.controller;
                                if (controller2 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("controller");
                                    throw null;
                                }
                                controller2.pendingCheck().setEnabled(true);
                                KeyboardView keyboardView2 = service.keyboardView;
                                if (keyboardView2 != null) {
                                    keyboardView2.setListening(true);
                                }
                                // resetToken is a snapshot of resetCount. sessionToken raises
                                // spareCount so that each start gets a fresh number: for example,
                                // spareCount 4 gives session 5 and is left at 5. Both tokens go
                                // into the gates, handlers and level listener built next.
                                int resetToken = service.resetCount;
                                int sessionToken = service.spareCount + 1;
                                service.spareCount = sessionToken;
                                ListeningGate gate = new ListeningGate(resetToken, service, 0);
                                // A single BooleanRef is shared by the action and by ErrorHandler.
                                // It starts false.
                                kotlin.jvm.internal.Ref.BooleanRef ref = new kotlin.jvm.internal.Ref.BooleanRef();
                                MultiActionCallable action = new MultiActionCallable(ref, service, 6);
                                ListeningGate gate2 = new ListeningGate(sessionToken, service, 1);
                                ImeCallback callback = new ImeCallback(gate, service, 11);
                                ResultHandler resultHandler = new ResultHandler(gate, service, gate2, sessionToken);
                                ErrorHandler errorHandler = new ErrorHandler(gate, service, sessionToken, gate2, ref, action);
                                KeyboardConfig spec = service.spec;
                                if (spec == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("spec");
                                    throw null;
                                }
                                DotMatrixStyle style = spec.params.matrix;
                                LevelListener levelListener = new LevelListener(gate, sessionToken, service);
                                float targetDbfs = config.targetDbfs;
                                float levelMin = style.levelMinDbfs;
                                // The target level is mapped linearly into the style's system dB
                                // range. Example: with target -20 and levels -60 to 0, level is
                                // 40/60 ≈ 0.667; with a system range of 0 to 30, systemLevel is
                                // 0.667 × 30 + 0 = 20.
                                float level = (targetDbfs - levelMin) / (style.levelMaxDbfs - levelMin);
                                float systemMin = style.systemLevelMinDb;
                                float systemLevel = (style.systemLevelMaxDb - systemMin) * level + systemMin;
                                float systemGate = config.systemGateDb;
                                float maxGain = config.maxGainDb;
                                float stepDb = config.stepDb;
                                float speechAttack = config.speechAttack;
                                float speechRelease = config.speechReleaseDb;
                                float noiseRise = config.noiseRiseDb;
                                // The gain limits are symmetric: for example, a maxGainDb of 12
                                // bounds the envelope from -12 to 12.
                                GainEnvelope envelope = new GainEnvelope(systemLevel, systemGate, -maxGain, maxGain, stepDb, speechAttack, speechRelease, noiseRise);
                                Recognizer currentRecognizer = service.audioController;
                                int offline;
                                // offline is 0 only when the model is not ready and the cooldown
                                // has passed. In every other case it is 1.
                                if (!service.voiceReady && SystemClock.uptimeMillis() >= service.cooldownUntil) {
                                    offline = 0;
                                } else {
                                    offline = 1;
                                }
                                // System recognition is used only when a recognizer exists, is
                                // either failed to load or offline is 1, and system recognition is
                                // available.
                                if (currentRecognizer != null && (currentRecognizer.loadFailed || offline != 0) && service.isVoiceAvailable()) {
                                    MiviRixImeService.setLastStatus(RecognizerError.SYSTEM);
                                    KeyboardView keyboardView3 = service.keyboardView;
                                    if (keyboardView3 != null) {
                                        actions.KeyboardView keyboard = keyboardView3.getKeyboard();
                                        if (keyboard != null) {
                                            keyboard.setVoiceSystem(true);
                                        }
                                    }
                                    KeyboardView keyboardView4 = service.keyboardView;
                                    if (keyboardView4 != null) {
                                        keyboardView4.setAnnouncement("\u6b63\u5728\u7528\u7cfb\u7edf\u8bc6\u522b\uff0c\u6b63\u5728\u8046\u542c\uff0c\u677e\u5f00\u5b8c\u6210");
                                    }
                                    // With offline 0, the on-device model begins loading while
                                    // system recognition serves this press.
                                    if (offline == 0) {
                                        currentRecognizer.startLoading();
                                    }
                                    VoiceInput voice = service.getSyncScheduler();
                                    DeferredTask match = new DeferredTask(4, action);
                                    ServiceCallback callback2 = new ServiceCallback(levelListener, envelope, style, 0);
                                    voice.getClass();
                                    // All system recognition work is posted to the voice helper's
                                    // own handler, so none of it runs on this thread.
                                    voice.handler.post(new SystemRecognitionTask(callback, match, voice, callback2, resultHandler, errorHandler));
                                } else {
                                    // The OFFLINE status is set even when no recognizer exists. In
                                    // that case nothing else starts and the press ends here.
                                    MiviRixImeService.setLastStatus(RecognizerError.OFFLINE);
                                    if (currentRecognizer != null) {
                                        // Each callback is wrapped with the Handler held in extra,
                                        // so results from the audio and decode threads are
                                        // delivered through that handler rather than on those
                                        // threads.
                                        ImeCallback postedCallback = new ImeCallback(handler, callback, 7);
                                        ImeCallback postedResult = new ImeCallback(handler, resultHandler, 9);
                                        ImeCallback postedError = new ImeCallback(handler, errorHandler, 10);
                                        MultiActionCallable postedAction = new MultiActionCallable(handler, action, 5);
                                        ServiceCallback callback3 = new ServiceCallback(handler, levelListener, style);
                                        RecordingSession existing = currentRecognizer.session;
                                        if (existing == null || !existing.active) {
                                            // With neither a loaded recognizer nor a model path,
                                            // the error callback receives a fixed message and no
                                            // thread is started.
                                            if (currentRecognizer.recognizer == null && currentRecognizer.modelPathProvider.get() == null) {
                                                postedError.invoke("\u6ca1\u6709\u8bed\u97f3\u6a21\u578b");
                                            } else {
                                                RecordingSession previous = currentRecognizer.session;
                                                if (previous != null) {
                                                    // The previous session's deadline is set to 0, and
                                                    // the session is then handed to the new
                                                    // RecordingTask along with the new one.
                                                    previous.deadlineMillis = 0L;
                                                } else {
                                                    previous = null;
                                                }
                                                RecordingSession newSession = new RecordingSession();
                                                currentRecognizer.session = newSession;
                                                currentRecognizer.startLoading();
                                                app.audio.AudioFocusHelper focus = currentRecognizer.audioFocus;
                                                ImeCallback sessionLevel = new ImeCallback(newSession, callback3, 15);
                                                ImeCallback sessionError = new ImeCallback(newSession, postedError, 16);
                                                DeferredTask match2 = new DeferredTask(5, newSession);
                                                focus.getClass();
                                                RecordingTask task = new RecordingTask(previous, newSession, focus, postedAction, sessionLevel, sessionError, match2);
                                                Thread thread = new Thread(task, "voice-audio");
                                                thread.start();
                                                // The session's thread field is filled only after
                                                // start, so for a short time it is null while the
                                                // thread already runs.
                                                newSession.thread = thread;
                                                // The decode thread receives the recognizer, the new
                                                // session and the handler-posted error, partial and
                                                // final callbacks.
                                                new Thread(new RecognitionRunnable(currentRecognizer, newSession, postedError, postedCallback, postedResult, 1), "voice-decode").start();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        MiviRixImeService.setLastStatus(RecognizerError.NOT_HERE);
                        service.getVoiceBar().hide();
                        KeyboardView keyboardView = service.keyboardView;
                        if (keyboardView != null) {
                            keyboardView.showTip("\u8fd9\u4e2a\u8f93\u5165\u6846\u4e0d\u652f\u6301\u8bed\u97f3\u8f93\u5165", 3000L, null, null, null, true);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                ZhInputMethod zh = (ZhInputMethod) service;
                // With no strokes and no stored candidates, there is nothing to flush. Only the
                // optional completion action is posted to the main handler, and no prediction
                // runs.
                if (zh.strokes.isEmpty() && zh.storedCandidates == null) {
                    C.a_2 done = (C.a_2) extra;
                    if (done != null) {
                        zh.mainHandler.post(new ActionRunnable(5, done));
                    }
                } else {
                    // The composing task queued on the worker handler is cancelled so that it
                    // cannot run after this flush.
                    zh.workerHandler.removeCallbacks(zh.composingTask);
                    // Strokes are recognised only when some exist and no candidates are stored
                    // yet. storedCandidates is read again afterwards, so whatever this call stores
                    // is used below.
                    if (!zh.strokes.isEmpty() && zh.storedCandidates == null) {
                        zh.recognizeStrokes();
                    }
                    Object stored = zh.storedCandidates;
                    String text;
                    CandidateRow row;
                    if (stored != null && (row = (CandidateRow) CollectionsKt.firstOrNull((List) stored)) != null) {
                        text = row.text;
                    } else {
                        text = null;
                    }
                    // Example: with best candidate "ab" and input "c", the prediction text is
                    // "abc"; with no candidates and input "c", it is "c". The second argument is
                    // true only for an empty input.
                    String prefix = (text == null) ? "" : text;
                    String input = (String) config;
                    ZhInputMethod.predictInput(zh, prefix + input, input.length() == 0, false, null, 12);
                }
                return Unit.INSTANCE;
            }
            default: {
                ZhInputMethod zh = (ZhInputMethod) service;
                Libime engine = zh.dict;
                if (engine == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                // The native engine's current input is read through its pointer. When it differs
                // from the input this task was made for, the suggestions are stale and are dropped
                // without any change.
                String result = Libime.nativeInput(engine.nativePtr);
                String input = (String) config;
                if (Intrinsics.areEqual(result, input)) {
                    zh.lastPreedit = input;
                    // suggestedWords is replaced even when empty; candidates are rebuilt only
                    // for a non-empty list.
                    if (!(zh.suggestedWords = (List) extra).isEmpty()) {
                        zh.updateCandidates();
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
