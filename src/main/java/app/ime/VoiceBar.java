package app.ime;

import cn.mivirix.ime.MiviRixImeService;
import keyboard.KeyboardView;

/** The listening display: voice keys drawn pressed and the level dots. */
public final class VoiceBar {
    public final MiviRixImeService service;

    public VoiceBar(MiviRixImeService service) {
        this.service = service;
    }

    public final void hide() {
        KeyboardView keyboardView = service.keyboardView;
        if (keyboardView != null) {
            keyboardView.setListening(false);
        }
    }
}
