/*
 * Brings the keyboard in line with a sign-in result, but only while the picker generation it was
 * created with is still current, so updates from older rounds are dropped. When signed out, it
 * stops voice input, marks the keyboard as needing login and hides the guide panel. When signed
 * in, it clears the login requirement. The first time gestureGuideVisible is seen set, it also
 * shows the themed guide panel, unless the user has already dismissed it.
 */
package app.ime;

import cn.mivirix.ime.MiviRixImeService;
import keyboard.GestureHintPanel;
import keyboard.KeyboardView;
import kotlin.jvm.internal.Intrinsics;

/** Applies the sign-in state to the keyboard and shows the gesture guide once. */
public final class GestureGuideUpdate implements Runnable {
    public final int generation;
    public final MiviRixImeService service;
    public final boolean signedIn;

    public GestureGuideUpdate(int generation, MiviRixImeService service, boolean signedIn) {
        this.generation = generation;
        this.service = service;
        this.signedIn = signedIn;
    }

    @Override
    public final void run() {
        MiviRixImeService miviRixImeService = this.service;
        int current = miviRixImeService.pickerGeneration;
        if (generation == current) {
            boolean signedIn = this.signedIn;
            if (!signedIn) {
                miviRixImeService.stopVoiceInput();
            }
            KeyboardView keyboardView = miviRixImeService.keyboardView;
            if (keyboardView != null) {
                keyboardView.setLoginRequired(!signedIn);
            }
            // gestureGuideVisible is cleared before the checks below. A later run therefore won't
            // show the guide again, even if the view was missing this time, unless the flag is set
            // again.
            if (signedIn && miviRixImeService.gestureGuideVisible) {
                miviRixImeService.gestureGuideVisible = false;
                SettingsStore settingsStore = miviRixImeService.settings;
                if (settingsStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settings");
                    throw null;
                }
                // gestureGuideDismissed is the preference that ServiceTask kind 28 sets.
                if (!settingsStore.prefs.getBoolean("gestureGuideDismissed", false)) {
                    KeyboardView keyboardView2 = miviRixImeService.keyboardView;
                    if (keyboardView2 != null) {
                        GestureHintPanel gestureGuide = keyboardView2.dismissPanel;
                        gestureGuide.setVisibility(0);
                        gestureGuide.applyTheme(keyboardView2.getTheme());
                        return;
                    }
                }
            } else if (!signedIn) {
                KeyboardView keyboardView2 = miviRixImeService.keyboardView;
                if (keyboardView2 != null) {
                    keyboardView2.dismissPanel.setVisibility(8);
                }
            }
        }
    }
}
