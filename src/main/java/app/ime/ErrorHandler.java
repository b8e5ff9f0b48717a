/*
 * Handles a recognizer error message, but only while the check gate still accepts this session. It
 * ends voice listening, clears spareIndex if it still holds this token, runs the finish gate and,
 * unless ctx is set, the ipcNow callable. It then shows a tip on the keyboard view. Silence, a
 * model load failure and microphone messages get tailored tips; other known messages are reworded,
 * and unknown ones are shown as they came for three seconds.
 */
package app.ime;

import android.view.inputmethod.InputConnection;

import app.action.DownloadPack;
import app.bridge.MultiActionCallable;
import cn.mivirix.ime.MiviRixImeService;
import keyboard.KeyboardView;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.Set;

public final class ErrorHandler implements C.l_2 {
    public final ListeningGate check;
    public final MiviRixImeService service;
    public final int token;
    public final ListeningGate finish;
    /**
     * A shared mutable flag read when the error arrives, not at construction; while its element is
     * true the ipcNow callable is skipped.
     */
    public final Ref.BooleanRef ctx;
    public final MultiActionCallable ipcNow;

    public ErrorHandler(ListeningGate check, MiviRixImeService service, int token, ListeningGate recognizer, Ref.BooleanRef ctx, MultiActionCallable ipcClient) {
        this.check = check;
        this.service = service;
        this.token = token;
        this.finish = recognizer;
        this.ctx = ctx;
        this.ipcNow = ipcClient;
    }

    @Override
    public final Object apply(Object err) {
        ListeningGate check = this.check;
        MiviRixImeService service = this.service;
        int token = this.token;
        ListeningGate recognizer = this.finish;
        Ref.BooleanRef ctx = this.ctx;
        MultiActionCallable ipcClient = this.ipcNow;

        String str = (String) err;
        Set set = MiviRixImeService.routePaths;
        Intrinsics.checkNotNullParameter(str, "msg");
        // An error from a session the check gate no longer accepts returns Unit without touching
        // the service or the keyboard.
        if ((Boolean) check.execute()) {
            if (service.voiceListening) {
                // Only an active voice session finishes composing, so text shown as composing
                // stays in the field as committed text.
                InputConnection currentInputConnection = service.getCurrentInputConnection();
                if (currentInputConnection != null) {
                    currentInputConnection.finishComposingText();
                }
            }
            service.voiceListening = false;
            // spareIndex is cleared only while it still holds this handler's token, so a newer
            // session's index survives.
            if (service.spareIndex == token) {
                service.spareIndex = 0;
            }
            recognizer.execute();
            if (!ctx.element) {
                ipcClient.execute();
            }
            KeyboardView keyboardView = service.keyboardView;
            if (keyboardView != null) {
                if (str.equals("没有识别到内容")) {
                    keyboardView.showTip(str, 2000L, "SILENCE");
                } else if (str.equals("语音模型加载失败") && service.initError instanceof OutOfMemoryError) {
                    keyboardView.showTip("内存不够，语音模型没加载上：关掉几个应用再试", 6000L, null, null, null, true);
                } else if (str.equals("语音模型加载失败")) {
                    keyboardView.showTip("语音模型加载失败，可能已损坏", 6000L, null, new DownloadPack("voice-zh-en"), "重新下载", true);
                } else {
                    // Built for every remaining message but executed only for the two microphone
                    // messages that fall out of the switch.
                    MultiActionCallable reasonLookup = new MultiActionCallable(service, str, 3);
                    mapped: {
                        switch (str) {
                            // A plain break leaves only the switch and reaches the reason lookup
                            // below; break mapped skips the lookup with the text already chosen,
                            // so unknown messages keep their own text.
                            case "麦克风被占用或被系统关闭":
                                break;
                            case "识别服务没有响应":
                                str = "系统语音识别没有响应，稍后再试";
                                break mapped;
                            case "识别服务忙":
                                str = "系统语音识别正忙，稍后再试";
                                break mapped;
                            case "缺少麦克风权限":
                                str = "需要麦克风权限，授权后再按住说话";
                                break mapped;
                            case "网络不可用":
                                str = "系统语音识别要联网，现在没网";
                                break mapped;
                            case "无法打开麦克风":
                                break;
                            default:
                                break mapped;
                        }
                        // Microphone failures are explained by the current interruption reason.
                        int response = ((InterruptReason) reasonLookup.execute()).ordinal();
                        // Ordinal 0 gives the in-call tip, 1 the other-app-recording tip, 2 the
                        // switched-off tip and 3 the try-later tip; any other ordinal throws.
                        if (response == 0) str = "正在通话，挂断后再说";
                        else if (response == 1) str = "麦克风被别的应用占着，关掉正在录音的应用后再试";
                        else if (response == 2) str = "麦克风被关了：打开系统的麦克风开关后再试";
                        else if (response == 3) str = "麦克风暂时用不了，稍后再试";
                        else throw new NoWhenBranchMatchedException();
                    }
                    keyboardView.showTip(str, 3000L, null, null, null, true);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
