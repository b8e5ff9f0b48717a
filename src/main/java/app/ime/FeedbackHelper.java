/*
 * Gives key-press feedback: feedback plays the configured key sound and then the configured
 * vibration. Choices are read from SettingsStore on every call, so changed settings apply on the
 * next key press. Sound goes either through AudioManager sound effects or by replaying one of two
 * lazily built players. Vibration comes from fixed per-style duration and amplitude tables,
 * composed primitives or predefined effects, with fallbacks chosen by API level and hardware
 * support. System services may be absent, and each path checks its service for null.
 */
package app.ime;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;

import app.bridge.LazyValue;
import app.bridge.WebViewDarkModeCompat;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.Lazy;
import kotlin.LazyKt;


public final class FeedbackHelper {
    /** Vibration style to three (duration in ms, amplitude) pairs, one per strength level. */
    public static final Object vibrationPatterns = MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair(0, ArraysKt.asList(new kotlin.Pair[]{new kotlin.Pair(24L, 166), new kotlin.Pair(48L, 171), new kotlin.Pair(76L, 181)})), new kotlin.Pair(2, ArraysKt.asList(new kotlin.Pair[]{new kotlin.Pair(13L, 57), new kotlin.Pair(18L, 90), new kotlin.Pair(24L, 127)})), new kotlin.Pair(3, ArraysKt.asList(new kotlin.Pair[]{new kotlin.Pair(22L, 115), new kotlin.Pair(30L, 180), new kotlin.Pair(40L, 255)}))});
    public final SettingsStore settings;
    public final C.a_2 viewProvider;
    public final ContentResolver resolver;
    public final AudioManager audioManager;
    public final Vibrator vibrator;
    public final PowerManager powerManager;
    /**
     * Built by the LazyValue on first use; playKeySound reads its entries 0 and 1 for sound styles
     * 4 and 5.
     */
    public final Lazy soundCache;

    public FeedbackHelper(Context context, SettingsStore appSettings, C.a_2 viewProvider) {
        this.settings = appSettings;
        this.viewProvider = viewProvider;
        this.resolver = context.getContentResolver();
        this.audioManager = context.getSystemService(AudioManager.class);
        this.vibrator = context.getSystemService(Vibrator.class);
        this.powerManager = context.getSystemService(PowerManager.class);
        this.soundCache = LazyKt.lazy(new LazyValue(11));
    }

    /**
     * Composes primitive i at a scale chosen by level index i4 (0.5, 0.75 or 1.0). This happens
     * only on API 30 or later, at least the minimum level i3, and when the primitive is supported;
     * otherwise it falls back to createEffect with the same level. The API 30 test comes first, so
     * areAllPrimitivesSupported is never reached on older devices. Example: level index 2 with
     * support gives scale 1.0.
     */
    public static VibrationEffect primitiveEffect(Vibrator vibrator, int i, int i3, int i4) {
        int i2 = Build.VERSION.SDK_INT;
        return (i2 < 30 || i2 < i3 || !vibrator.areAllPrimitivesSupported(i)) ? createEffect(vibrator, i4) : VibrationEffect.startComposition().addPrimitive(i, new float[]{0.5f, 0.75f, 1.0f}[i4]).compose();
    }

    /**
     * Maps the platform's support result for one effect to one of three display labels: one for
     * result 1, one for result 2, and a third for any other value.
     */
    public static final String describeEffectSupport(Vibrator vibrator, int i) {
        int iAreAllEffectsSupported = vibrator.areAllEffectsSupported(i);
        return iAreAllEffectsSupported != 1 ? iAreAllEffectsSupported != 2 ? "未知" : "否" : "是";
    }

    public static VibrationEffect createEffect(Vibrator vibrator, int i) {
        int[] iArr = {2, 0, 5};
        int i2 = Build.VERSION.SDK_INT;
        // Effect support is only queried from API 30 on; when the three predefined effects
        // together report result 2, they are treated as unsupported and skipped.
        boolean z = i2 >= 30 && vibrator.areAllEffectsSupported(Arrays.copyOf(iArr, 3)) == 2;
        // From API 29, if not ruled out, the predefined effect for the level is used. Otherwise a
        // one-shot of 10, 20 or 30 ms at default amplitude (-1) is used; for example, level index
        // 1 gives a 20 ms pulse.
        if (i2 >= 29 && !z) {
            VibrationEffect vibrationEffectCreatePredefined = VibrationEffect.createPredefined(iArr[i]);
            Intrinsics.checkNotNullExpressionValue(vibrationEffectCreatePredefined, "createPredefined(...)");
            return vibrationEffectCreatePredefined;
        }
        VibrationEffect vibrationEffectCreateOneShot = VibrationEffect.createOneShot(new long[]{10, 20, 30}[i], -1);
        Intrinsics.checkNotNullExpressionValue(vibrationEffectCreateOneShot, "createOneShot(...)");
        return vibrationEffectCreateOneShot;
    }

    public static final Integer readSettingInt(FeedbackHelper feedbackHelper, String str) {
        Object objE;
        try {
            // Settings.System.getInt throws when the setting is absent; the failure is captured,
            // so the method returns null instead of throwing.
            objE = Settings.System.getInt(feedbackHelper.resolver, str);
        } catch (Throwable th) {
            objE = new kotlin.Result.Failure(th);
        }
        return (Integer) (objE instanceof kotlin.Result.Failure ? null : objE);
    }

    public final void feedback() {
        playKeySound();
        vibrateForKey();
    }

    public final void playKeySound() {
        // Mode "off" plays nothing and "system" plays one fixed sound effect at full volume; any
        // other mode uses the custom level and style below.
        String strM = this.settings.getKeySoundMode();
        if (strM.equals("off")) {
            return;
        }
        if (strM.equals("system")) {
            AudioManager audioManager = this.audioManager;
            if (audioManager != null) {
                audioManager.playSoundEffect(5, 1.0f);
            }
            return;
        }
        int keySoundLevel = this.settings.prefs.getInt("keySound", 0);
        // A stored level below 1 is raised to 1 so the volume index stays in range; for example, a
        // stored 0 gives volume 0.2.
        if (keySoundLevel < 1) {
            keySoundLevel = 1;
        }
        float f = new float[]{0.2f, 0.5f, 1.0f}[keySoundLevel - 1];
        int soundStyle = this.settings.prefs.getInt("soundStyle", 0);
        // Styles 4 and 5 use preloaded tracks; the others map to AudioManager sound effects.
        if (soundStyle == 4 || soundStyle == 5) {
            AudioPlayer audioPlayer = (AudioPlayer) ((List) this.soundCache.getValue()).get(soundStyle - 4);
            // Locking the player stops two rapid key presses from interleaving stop and play on
            // the same track.
            synchronized (audioPlayer) {
                // A player whose track is not in state 1 is skipped silently.
                if (audioPlayer.track.getState() != 1) {
                    return;
                }
                // Stopping and reloading the static data rewinds the sound, so each press plays it
                // from the start.
                audioPlayer.track.stop();
                audioPlayer.track.reloadStaticData();
                audioPlayer.track.setVolume(f);
                audioPlayer.track.play();
                return;
            }
        }
        AudioManager audioManager = this.audioManager;
        if (audioManager == null) {
            return;
        }
        // Styles 1, 2 and 3 choose sound effect ids 0, 6 and 7; style 0 and any other value use id
        // 5.
        int i = 5;
        if (soundStyle == 1) {
            i = 0;
        } else if (soundStyle == 2) {
            i = 6;
        } else if (soundStyle == 3) {
            i = 7;
        }
        audioManager.playSoundEffect(i, f);
    }

    /**
     * Reads two system settings. Returns null when neither can be read, true when any readable one
     * is 0, and false otherwise; for example, a missing enabled setting with intensity 0 gives
     * true.
     */
    public final Boolean isHapticFeedbackOff() {
        Integer numReadSettingInt = readSettingInt(this, "haptic_feedback_enabled");
        Integer numReadSettingInt2 = readSettingInt(this, "haptic_feedback_intensity");
        if (numReadSettingInt == null && numReadSettingInt2 == null) {
            return null;
        }
        if ((numReadSettingInt == null || numReadSettingInt.intValue() != 0) && (numReadSettingInt2 == null || numReadSettingInt2.intValue() != 0)) {
            return false;
        }
        return true;
    }

    public final void vibrateForKey() {
        Vibrator vibrator = this.vibrator;
        if (vibrator == null) {
            return;
        }
        SettingsStore appSettings = this.settings;
        int vibration = appSettings.getVibration();
        // A level of 0 or below, or hardware without a vibrator, means no vibration.
        if (vibration <= 0 || !vibrator.hasVibrator()) {
            return;
        }
        // Level 4 uses the view's haptic feedback when the provider yields a non-null view.
        // Otherwise it plays a predefined vibration on API 29 and later, and nothing on older
        // devices.
        if (vibration == 4) {
            View view = (View) this.viewProvider.a();
            if (view != null) {
                view.performHapticFeedback(3);
                return;
            } else if (Build.VERSION.SDK_INT >= 29) {
                vibrator.vibrate(WebViewDarkModeCompat.createPredefinedVibration());
                return;
            } else {
                return;
            }
        }
        // Levels 1 to 3 become indexes 0 to 2 into the three-entry tables and scale arrays.
        int i3 = vibration - 1;
        int vibrationStyle = appSettings.prefs.getInt("vibrationStyle", 0);
        VibrationEffect effect;
        switch (vibrationStyle) {
            case 0:
                // Style 0 always uses table 0. For example, level 2 gives a 48 ms pulse at
                // amplitude 171, or at default amplitude when the vibrator lacks amplitude
                // control.
                kotlin.Pair pair = (kotlin.Pair) ((List) MapsKt.getValue((Map) vibrationPatterns, 0)).get(i3);
                long jLongValue = ((Number) pair.getFirst()).longValue();
                int iIntValue = ((Number) pair.getSecond()).intValue();
                effect = VibrationEffect.createOneShot(jLongValue, vibrator.hasAmplitudeControl() ? iIntValue : -1);
                break;
            case 1:
                effect = primitiveEffect(vibrator, 1, 30, i3);
                break;
            case 4:
                effect = primitiveEffect(vibrator, 7, 30, i3);
                break;
            case 5:
                effect = primitiveEffect(vibrator, 8, 31, i3);
                break;
            default:
                // For the remaining styles, 2 and 3 use their own tables and any other value uses
                // table 0, but only with amplitude control; without it, the predefined or
                // fixed-length fallback is used.
                if (vibrator.hasAmplitudeControl()) {
                    kotlin.Pair pair2 = (kotlin.Pair) ((List) MapsKt.getValue((Map) vibrationPatterns, vibrationStyle == 2 || vibrationStyle == 3 ? vibrationStyle : 0)).get(i3);
                    effect = VibrationEffect.createOneShot(((Number) pair2.getFirst()).longValue(), ((Number) pair2.getSecond()).intValue());
                } else {
                    effect = createEffect(vibrator, i3);
                }
                break;
        }
        vibrator.vibrate(effect);
    }
}
