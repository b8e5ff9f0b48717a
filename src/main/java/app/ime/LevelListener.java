/*
 * Drives the keyboard's dot-matrix microphone effect from level updates. Updates are applied only
 * while the gate passes and the token still equals the service's spareCount.
 */
package app.ime;

import app.blur.CoveringEffectView;
import app.io.UpdateHelper;
import cn.mivirix.ime.MiviRixImeService;
import keyboard.KeyboardView;

import java.util.Set;

public final class LevelListener {
    public final ListeningGate gate;
    public final int token;
    public final MiviRixImeService service;

    public LevelListener(ListeningGate listeningGate, int token, MiviRixImeService service) {
        this.gate = listeningGate;
        this.token = token;
        this.service = service;
    }

    public final void updateLevel(Float level, Float noiseFloor, Float peak) {
        float level2 = level;
        float f2 = noiseFloor;
        float f3 = peak;
        Set set = MiviRixImeService.routePaths;
        if ((Boolean) this.gate.execute() && this.token == this.service.spareCount) {
            KeyboardView kv = this.service.keyboardView;
            if (kv != null) {
                CoveringEffectView dotMatrix = kv.getDotMatrix();
                if (dotMatrix != null) {
                    float range = f3 - f2;
                    // Normalises the level between noise floor and peak: level 0.5, floor 0.2 and
                    // peak 0.8 give 0.3 / 0.6 = 0.5. Levels below the floor clamp to 0 and levels
                    // above the peak clamp to 1.
                    dotMatrix.setMicTarget(UpdateHelper.clampFloat((level2 - f2) / range, 0.0f, 1.0f));
                }
            }
        }
    }
}
