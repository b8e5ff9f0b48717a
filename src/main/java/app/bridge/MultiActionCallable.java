/*
 * Callable whose a() runs one of eight actions chosen by kind, using an owner object and a payload
 * whose types depend on that kind. Results differ by kind: most return Unit, kind 3 returns an
 * InterruptReason worked out from the audio state, and kind 4 returns a pixel amount computed from
 * the IME window's insets. Kind 5 works with ActionRunnable: it posts that runnable's kind 2 to a
 * Handler, which later calls a() on the wrapped callable. Any throwable, checked or not, leaves
 * a() unchanged through sneakyThrow.
 */
package app.bridge;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.handwriting.ActionHandler;
import app.dict.PredictiveInputEngine;
import app.ime.AppServices;
import app.ime.ImePanelLayout;
import app.ime.InterruptReason;
import app.ime.Insets;
import app.ime.Reading;
import app.ime.Result;
import cn.mivirix.app.ShellActivity;
import cn.mivirix.ime.MiviRixImeService;
import app.keyboard.spec.KeyboardConfig;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import kotlin.text.Charsets;
import kotlin.io.FilesKt;

public final class MultiActionCallable implements C.a_2 {
    public final Object owner;
    public final Object payload;

    public MultiActionCallable(Object obj, Object obj2, int i) {
        // Selects the branch in a(). The owner and payload must have the types that branch casts
        // them to; for example, kind 3 needs a MiviRixImeService owner and a String payload.
        this.kind = i;
        this.owner = obj;
        this.payload = obj2;
    }

    public final int kind;

    @Override
    public final Object a() {
        try {
            switch (this.kind) {
                case 0:
                    CaptchaView captchaView = (CaptchaView) this.owner;
                    // Acts only while the captcha is SHOWING; in any other state the payload is
                    // dropped.
                    if (captchaView.state == CaptchaState.SHOWING) {
                        View view = captchaView.webView;
                        if (view != null) {
                            // 4 is View.INVISIBLE, so the web view is hidden but keeps its layout
                            // space.
                            view.setVisibility(4);
                        }
                        // Reports the payload as param, then starts loading a new captcha.
                        captchaView.complete(new JSONObject().put("param", (String) this.payload));
                        captchaView.loadCaptcha();
                    }
                    return Unit.INSTANCE;
                case 1:
                    ShellActivity shellActivity = (ShellActivity) this.owner;
                    List list = ShellActivity.sizeLabels;
                    shellActivity.layoutPreview((KeyboardConfig) this.payload);
                    return Unit.INSTANCE;
                case 2:
                    AppServices appServices = (AppServices) this.owner;
                    Context context = (Context) this.payload;
                    // Throws if the context is null instead of passing null on.
                    Intrinsics.checkNotNull(context);
                    appServices.getUserDictionary(context).resetQuota();
                    return Unit.INSTANCE;
                case 3:
                    MiviRixImeService miviRixImeService = (MiviRixImeService) this.owner;
                    Set set = MiviRixImeService.routePaths;
                    AudioManager audioManager = (AudioManager) miviRixImeService.getSystemService(AudioManager.class);
                    InterruptReason interruptReason = InterruptReason.UNKNOWN;
                    if (audioManager != null) {
                        // Modes 2 and 3 are in-call and in-communication. Mode 4, checked only
                        // from API 30, is call screening. All three count as a call. With no
                        // AudioManager, the reason stays UNKNOWN.
                        int mode = audioManager.getMode();
                        if (mode == 2 || mode == 3 || (Build.VERSION.SDK_INT >= 30 && mode == 4)) {
                            interruptReason = InterruptReason.CALL;
                        } else {
                            if (Build.VERSION.SDK_INT >= 29) {
                                Object recording;
                                // getActiveRecordingConfigurations is used from API 29, and a
                                // throw from it is treated as no active recording.
                                try {
                                    recording = !audioManager.getActiveRecordingConfigurations().isEmpty();
                                } catch (Throwable e) {
                                    recording = new kotlin.Result.Failure(e);
                                }
                                Boolean bool = Boolean.FALSE;
                                // Any active recording returns OTHER_APP at once, before the
                                // message check.
                                if ((Boolean) (recording instanceof kotlin.Result.Failure ? bool : recording)) {
                                    return InterruptReason.OTHER_APP;
                                }
                            }
                            // SWITCHED_OFF is chosen only for this exact microphone message on API
                            // 31 and above; otherwise the reason stays UNKNOWN.
                            if (Intrinsics.areEqual((String) this.payload, "麦克风被占用或被系统关闭") && Build.VERSION.SDK_INT >= 31) {
                                interruptReason = InterruptReason.SWITCHED_OFF;
                            }
                        }
                    }
                    return interruptReason;
                case 4:
                    MiviRixImeService miviRixImeService2 = (MiviRixImeService) this.owner;
                    Set set2 = MiviRixImeService.routePaths;
                    // Starts from a 40 dp minimum in pixels; at density 2.75 that is 110. With no
                    // window or no decor ViewGroup, this minimum is returned as is and
                    // lastSelectionEnd is left unchanged.
                    int i = (int) (40 * miviRixImeService2.getResources().getDisplayMetrics().density);
                    ViewGroup viewGroup = null;
                    Dialog window = miviRixImeService2.getWindow();
                    Window window2 = window != null ? window.getWindow() : null;
                    View decorView = window2 != null ? window2.getDecorView() : null;
                    if (decorView instanceof ViewGroup) {
                        viewGroup = (ViewGroup) decorView;
                    }
                    if (viewGroup != null) {
                        Insets stepFindCaption2 = miviRixImeService2.computeInsets((ImePanelLayout) this.payload, viewGroup, true);
                        Result computeNavBand = miviRixImeService2.computeNavBand(stepFindCaption2);
                        Reading reading = stepFindCaption2.reading;
                        int i2 = reading.lift;
                        int i3 = stepFindCaption2.gestureZone;
                        int max = Math.max(i3, i);
                        int i4 = computeNavBand.band;
                        // The result is the largest of the gesture zone, the 40 dp minimum and the
                        // nav band, minus the lift already applied. For example, a gesture zone of
                        // 60, a minimum of 110, a band of 132 and a lift of 48 give 132 - 48 = 84;
                        // a negative result becomes 0.
                        i = Math.max(i4, max) - reading.lift;
                        if (i < 0) {
                            i = 0;
                        }
                        int i5 = miviRixImeService2.lastSelectionEnd;
                        // Logs only when the value differs from the one stored last, so repeated
                        // layouts with the same result stay quiet. The log shows the inputs and
                        // the old and new values.
                        if (i != i5) {
                            Object obj = reading.bar;
                            if (obj == null) {
                                obj = "未排好";
                            }
                            MiviRixImeService.logDebug("悬浮 抬起=" + i2 + " 按钮条=" + obj + " 标题栏=" + reading.caption + " 应用视角=" + reading.appNav + " 遮挡=" + i4 + (computeNavBand.fromMemory ? "（记忆）" : "") + " 手势区=" + i3 + " 让出 " + i5 + "→" + i);
                        }
                        // lastSelectionEnd holds the last computed value, which the next call
                        // compares against.
                        miviRixImeService2.lastSelectionEnd = i;
                    }
                    return Integer.valueOf(i);
                case 5:
                    Set set3 = MiviRixImeService.routePaths;
                    MultiActionCallable pendingAction = (MultiActionCallable) this.payload;
                    ((Handler) this.owner).post(new ActionRunnable(2, pendingAction));
                    return Unit.INSTANCE;
                case 6:
                    MiviRixImeService miviRixImeService4 = (MiviRixImeService) this.payload;
                    Set set4 = MiviRixImeService.routePaths;
                    ((kotlin.jvm.internal.Ref.BooleanRef) this.owner).element = true;
                    miviRixImeService4.getTranslator().clear();
                    return Unit.INSTANCE;
                default:
                    File file = (File) this.payload;
                    PredictiveInputEngine predictiveInputEngine = (PredictiveInputEngine) this.owner;
                    // Learning is pointed at the new file and the learned-word map is emptied
                    // before reading, so a missing file leaves an empty map instead of the old
                    // one.
                    predictiveInputEngine.learnFile = file;
                    predictiveInputEngine.learnedWords.clear();
                    if (file.isFile()) {
                        // Each line is read as UTF-8 and passed to ActionHandler kind 7, bound to
                        // the engine.
                        FilesKt.forEachLine(file, Charsets.UTF_8, new ActionHandler(7, predictiveInputEngine));
                    }
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
