package app.ime;

import android.view.inputmethod.EditorInfo;

import cn.mivirix.ime.MiviRixImeService;
import keyboard.KeyboardView;

/**
 * Answers the handwriting switch: on success the keyboard of the same field takes the new setting,
 * on failure the reason is shown as a tip.
 */
public final class HandwritingReader implements C.l_2 {
    public final MiviRixImeService service;
    public final KeyboardView keyboardView;
    public final EditorInfo info;
    public final int kind;

    public HandwritingReader(MiviRixImeService service, KeyboardView keyboardView, EditorInfo info, int kind) {
        this.service = service;
        this.keyboardView = keyboardView;
        this.info = info;
        this.kind = kind;
    }

    @Override
    public final Object b(Object result) {
        Throwable error = p.d_2.a(((p.d_2) result).a);
        if (error != null) {
            String message = error.getMessage();
            keyboardView.showTip(message != null ? message : "手写没能打开", 3000L);
        } else if (service.getCurrentInputEditorInfo() == info) {
            service.settings.applyHandwriting(service.zh, keyboardView, service.spec.params.handwriting);
        }
        return kotlin.Unit.INSTANCE;
    }
}
