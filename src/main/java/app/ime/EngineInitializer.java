package app.ime;

import android.content.Context;

import app.function.Supplier;
import app.util.Unit;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs the delegate first; emoji preparation starts afterwards, and only when failOnError is
 * false.
 */
public final class EngineInitializer implements Supplier {
    public final Supplier delegate;
    public final boolean failOnError;
    public final SettingsStore holder;

    public EngineInitializer(Supplier supplier, boolean failOnError, SettingsStore holder) {
        this.delegate = supplier;
        this.failOnError = failOnError;
        this.holder = holder;
    }

    @Override
    public final Object get() {
        this.delegate.get();
        if (!this.failOnError) {
            AppServices services = AppServices.instance;
            Context app = this.holder.appContext;
            Intrinsics.checkNotNullExpressionValue(app, "app");
            AppServices.prepareEmojiAsync(app);
        }
        return Unit.INSTANCE;
    }
}
