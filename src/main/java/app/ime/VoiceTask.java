/*
 * Runs one of three background callbacks. Kind 0 ends a warm-up: it calls the given callback, then
 * in every case decrements AppServices.warmUpCounter and, with handwriting off, starts emoji
 * preparation. Kind 1 records a voice model check on the service by setting voiceReady, an
 * optional cooldown and the voiceCheckState that VoiceStartTask shows and clears. The default kind
 * refreshes packs with an age limit and then always calls its completion action.
 */
package app.ime;

import android.content.Context;

import cn.mivirix.ime.MiviRixImeService;

import kotlin.jvm.internal.Intrinsics;
import app.crypto.PackManager;
import kotlin.NoWhenBranchMatchedException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class VoiceTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final boolean flag;

    /**
     * This constructor always builds kind 1, carrying the service, the check state and whether to
     * start a cooldown.
     */
    public VoiceTask(MiviRixImeService service, ServiceState state, boolean notify) {
        this.kind = 1;
        this.target = service;
        this.payload = state;
        this.flag = notify;
    }

    public VoiceTask(Object target, boolean bypassThrottle, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = bypassThrottle;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                C.l_2 onDone = (C.l_2) target;
                boolean bypassThrottle = flag;
                Context context = (Context) payload;
                AppServices services = AppServices.INSTANCE;
                AtomicInteger warmUpCounter = AppServices.warmUpCounter;
                try {
                    onDone.invoke(Boolean.valueOf(bypassThrottle));
                } finally {
                    // Because this runs in finally, the counter drops even when the callback
                    // throws, so StartupTask kind 0 is not left seeing a warm-up that never ends.
                    warmUpCounter.decrementAndGet();
                    Object companion = SettingsStore.requestSequencer;
                    Intrinsics.checkNotNull(context);
                    if (!new SettingsStore(context).prefs.getBoolean("handwriting", false)) {
                        AppServices.prepareEmojiAsync(context);
                    }
                }
                return;
            }
            case 1: {
                MiviRixImeService service = (MiviRixImeService) target;
                ServiceState state = (ServiceState) payload;
                boolean notify = flag;
                Set set = MiviRixImeService.routePaths;
                // voiceReady becomes true only for the UNSUPPORTED state. Any other state,
                // including null, clears it.
                service.voiceReady = state == ServiceState.UNSUPPORTED;
                if (notify) {
                    // The cooldown ends 180000 ms, three minutes, after startTime rather than
                    // three minutes from now.
                    service.cooldownUntil = service.startTime + 180000L;
                }
                int mapped;
                if (state == null) {
                    mapped = -1;
                } else {
                    // Table values map 1 to BROKEN, 2 to KILLED and 3 to UNSUPPORTED. A null state
                    // gives a null voiceCheckState, and any other table value throws
                    // NoWhenBranchMatchedException.
                    mapped = EnumSwitchMaps.MODE_SWITCH_MAP[state.ordinal()];
                }
                ModelState modelState;
                if (mapped != -1) {
                    if (mapped != 1) {
                        if (mapped != 2) {
                            if (mapped != 3) throw new NoWhenBranchMatchedException();
                            modelState = ModelState.UNSUPPORTED;
                        } else {
                            modelState = ModelState.KILLED;
                        }
                    } else {
                        modelState = ModelState.BROKEN;
                    }
                } else {
                    modelState = null;
                }
                service.voiceCheckState = modelState;
                return;
            }
            default: {
                PackManager packs = (PackManager) target;
                C.a_2 onDone = (C.a_2) payload;
                // A true flag passes 0 as the age limit; otherwise refresh gets 3600000 ms, one
                // hour.
                long maxAgeMs = flag ? 0L : 3600000L;
                try {
                    packs.refresh(maxAgeMs);
                } finally {
                    // The completion action runs in finally, so it is called even when refresh
                    // throws.
                    onDone.invoke();
                }
                return;
            }
        }
    }
}
