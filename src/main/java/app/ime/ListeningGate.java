/*
 * Guards per-session callbacks with a token. Kind 0 answers whether the token still equals the
 * service's resetCount. Any other kind, when the token equals spareCount, switches the keyboard's
 * listening state off and returns Unit.
 */
package app.ime;

import cn.mivirix.ime.MiviRixImeService;
import keyboard.KeyboardView;
import kotlin.Unit;

public final class ListeningGate implements C.a_2 {
    public final int kind;
    public final int token;
    public final MiviRixImeService service;

    public ListeningGate(int token, MiviRixImeService service, int kind) {
        this.kind = kind;
        this.token = token;
        this.service = service;
    }

    @Override
    public final Object execute() {
        switch (kind) {
            case 0: {
                // Once resetCount no longer equals this token the gate answers false, which is how
                // ErrorHandler and ResultHandler drop late callbacks.
                int genW = this.service.resetCount;
                return token == genW;
            }
            default: {
                MiviRixImeService service = this.service;
                if (token == service.spareCount) {
                    KeyboardView kv = service.keyboardView;
                    if (kv != null) {
                        kv.setListening(false);
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
