package app.ime;

import java.io.File;

import cn.mivirix.ime.MiviRixImeService;
import keyboard.InputController;
import keyboard.KeyboardView;

/**
 * Service work posted to its handler or executor, chosen by kind: 0 and 4 redraw the keyboard from
 * the controller state (speech voices, packs or the voice pack changed), 2 applies the settings
 * again once the Chinese engine is ready, 3 reloads the current gloss pack, 5 lets the voice model
 * load again after the user asked to retry, 1 lets the idle voice model go, 6 applies the
 * handwriting setting, and 7 saves the usage counts.
 */
public final class ImeServiceTask implements Runnable {
    public final MiviRixImeService service;
    public final int kind;

    public ImeServiceTask(MiviRixImeService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MiviRixImeService service = this.service;
        KeyboardView keyboardView = service.keyboardView;
        switch (this.kind) {
            case 2:
                service.settings.applyToController(service.controller, keyboardView, service.zh, service.en,
                        service.spec.params.handwriting, service.hapticState);
                return;
            case 3:
                service.reloadPack(false);
                return;
            case 5:
                service.voiceReady = false;
                service.cooldownUntil = 0L;
                service.voiceBlockedUntil = 0L;
                ((File) service.voiceMarkerProvider.getValue()).delete();
                service.getVoiceFile().delete();
                if (keyboardView != null) {
                    keyboardView.showTip("再按住说话试一次", 3000L);
                }
                return;
            case 1:
                if (service.audioController != null) {
                    service.audioController.unload();
                }
                return;
            case 6:
                service.settings.applyHandwriting(service.zh, keyboardView, service.spec.params.handwriting);
                return;
            case 7:
                ((app.client.UsageStore) service.usageLazy.getValue()).save();
                return;
            default:
                InputController controller = service.controller;
                if (keyboardView != null && controller != null) {
                    keyboardView.render(controller.state);
                }
                return;
        }
    }
}
