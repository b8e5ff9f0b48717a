/*
 * Binds a reply target, a request id, a consent flag, a consent source and a loader into a
 * one-argument callback. When invoked, it takes the argument's field a as the result. It then
 * hands that result, with the bound values, to RequestCompleter.complete, which decides the
 * outcome and reports it through the reply.
 */
package app.ime;

public final class CompletionRequest extends kotlin.jvm.internal.FunctionReferenceImpl implements C.l_2 {
    public final C.l_2 reply;
    public final long requestId;
    public final boolean requireConsent;
    public final PrefsAccessor consentValue;
    public final EngineInitializer loadZhSpec;

    public CompletionRequest(C.l_2 reply, long requestId, boolean requireConsent, PrefsAccessor consentValue,
            EngineInitializer loadZhSpec) {
        super(1, kotlin.jvm.internal.Intrinsics.Kotlin.class, "complete",
                "request$complete(Lkotlin/jvm/functions/Function1;Lcn/mivirix/ime/HandwritingChangeGate;JZLkotlin/jvm/functions/Function0;Lkotlin/jvm/functions/Function0;Ljava/lang/Object;)V",
                0);
        RequestCompleter requestSequencer = SettingsStore.requestSequencer;
        this.reply = reply;
        this.requestId = requestId;
        this.requireConsent = requireConsent;
        this.consentValue = consentValue;
        this.loadZhSpec = loadZhSpec;
    }

    @Override
    public final Object b(Object obj) {
        // The argument must be a p.d_2. Any other type fails here with a ClassCastException before
        // complete runs.
        Object result = ((p.d_2) obj).a;
        PrefsAccessor consentValue = this.consentValue;
        EngineInitializer loadZhSpec = this.loadZhSpec;
        C.l_2 reply = this.reply;
        RequestCompleter requestSequencer = SettingsStore.requestSequencer;
        RequestCompleter.complete(reply, requestId, requireConsent, consentValue, loadZhSpec, result);
        return kotlin.Unit.INSTANCE;
    }
}
