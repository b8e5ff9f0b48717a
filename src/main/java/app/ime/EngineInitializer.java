/*
 * Runs the delegate's get and then, only when failOnError is false, starts emoji preparation with
 * the holder's application context; it returns Unit either way.
 */
package app.ime;

import android.content.Context;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

public final class EngineInitializer implements C.a_2 {
    public final C.a_2 delegate;
    public final boolean failOnError;
    public final SettingsStore holder;

    public EngineInitializer(C.a_2 supplier, boolean failOnError, SettingsStore holder) {
        this.delegate = supplier;
        this.failOnError = failOnError;
        this.holder = holder;
    }

    @Override
    public final Object get() {
        this.delegate.get();
        if (!this.failOnError) {
            AppServices services = AppServices.INSTANCE;
            Context app = this.holder.appContext;
            Intrinsics.checkNotNullExpressionValue(app, "app");
            AppServices.prepareEmojiAsync(app);
        }
        return Unit.INSTANCE;
    }
}
