/*
 * Handles a final recognition result while the check gate still passes. Non-empty text is
 * committed through the forwarding translator. Empty text clears any composing text if listening
 * was on and shows the silence tip for two seconds. Either way listening ends and the finish gate
 * runs; if spareIndex still holds this token it is cleared and the controller gets a reset action.
 */
package app.ime;

import app.action.ResetAction;
import cn.mivirix.ime.MiviRixImeService;
import keyboard.InputController;
import keyboard.KeyboardView;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

public final class ResultHandler implements C.l_2 {
    public final ListeningGate check;
    public final MiviRixImeService service;
    public final ListeningGate finish;
    public final int token;

    public ResultHandler(ListeningGate check, MiviRixImeService service, ListeningGate recognizer, int token) {
        this.check = check;
        this.service = service;
        this.finish = recognizer;
        this.token = token;
    }

    @Override
    public final Object apply(Object text) {
        String str = (String) text;
        Set set = MiviRixImeService.routePaths;
        Intrinsics.checkNotNullParameter(str, "text");
        if ((Boolean) this.check.execute()) {
            if (str.length() > 0) {
                AppServices.forwardingTranslator.commitText(str);
            } else {
                if (this.service.voiceListening) {
                    // Setting empty composing text removes the partial text shown while listening,
                    // rather than committing it.
                    AppServices.forwardingTranslator.setComposingText("");
                }
                KeyboardView kv = this.service.keyboardView;
                if (kv != null) {
                    kv.showTip("没有识别到内容", 2000L, "SILENCE");
                }
            }
            this.service.voiceListening = false;
            this.finish.execute();
            // Matching the token first means only the session that owns spareIndex clears it and
            // resets the controller.
            if (this.service.spareIndex == this.token) {
                this.service.spareIndex = 0;
                InputController controller = this.service.controller;
                if (controller != null) {
                    controller.handleAction(ResetAction.INSTANCE);
                } else {
                    // A controller that is still null at this point raises an
                    // uninitialized-property exception instead of skipping the reset.
                    Intrinsics.throwUninitializedPropertyAccessException("controller");
                    throw null;
                }
            }
        }
        return Unit.INSTANCE;
    }
}
