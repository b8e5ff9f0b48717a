/*
 * Decides whether a completion may proceed and hands the reply one outcome per call: Unit on
 * success, or a Result.Failure holding whatever was thrown. lastRequest on the shared
 * requestSequencer marks the newest request, and any other id is cancelled.
 */
package app.ime;

import java.util.concurrent.CancellationException;
import kotlin.ResultKt;

public final class RequestCompleter {
    public long lastRequest = 0;

    public static final void complete(C.l_2 reply, long requestId, boolean requireConsent, PrefsAccessor consentValue,
            EngineInitializer loadZhSpec, Object result) {
        RequestCompleter requestSequencer = SettingsStore.requestSequencer;
        Object outcome;
        try {
            // A newer request supersedes this one.
            if (requestId != requestSequencer.lastRequest) {
                throw new CancellationException("手写设置已改变，请重试");
            }
            if (requireConsent) {
                if (!(Boolean) consentValue.a()) {
                    throw new IllegalStateException("请先同意隐私政策");
                }
                // The incoming result is checked only when consent is required. A failed result
                // then aborts the call before loadZhSpec runs.
                ResultKt.throwOnFailure(result);
            }
            loadZhSpec.a();
            outcome = kotlin.Unit.INSTANCE;
        } catch (Throwable th) {
            outcome = new kotlin.Result.Failure(th);
        }
        reply.b(new p.d_2(outcome));
    }
}
