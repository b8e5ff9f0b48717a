package app.bridge;

import app.core.NoValue;
import app.core.Outcome;
import app.core.OutcomeFailure;
import app.functions.UnaryFunction;
import app.runtime.ValueHolder;

import cn.mivirix.app.ShellActivity;

import java.util.concurrent.CancellationException;

/** Reports the outcome of a handwriting settings change to the page. */
public final class CompletionHandler implements UnaryFunction {
    /**
     * Runs when a handwriting settings change completes.
     */
    public final ShellActivity activity;
    public final int requestId;
    public final ValueHolder holder;

    public CompletionHandler(ShellActivity activity, int requestId, ValueHolder holder) {
        this.activity = activity;
        this.requestId = requestId;
        this.holder = holder;
    }

    @Override
    public final Object invoke(Object p1) {
        final Outcome result = (Outcome) p1;
        final Object outcome = result.value;
        ShellActivity activity = this.activity;
        // Cancellation does not reset the handwriting status; other failures do.
        if (outcome instanceof OutcomeFailure && !(Outcome.exceptionOf(outcome) instanceof CancellationException)) {
            activity.handwritingStatus.emit(null);
        }
        if (!activity.isDestroyed()) {
            Object payload = result.value;
            // On success the holder must already hold the method result set by LazyAction kind 0.
            // A null there throws instead of delivering.
            if (!(payload instanceof OutcomeFailure)) {
                payload = holder.value;
                if (payload == null) {
                    throw new IllegalStateException("Required value was null.");
                }
            }
            ShellActivity.deliverResult(activity, requestId, payload);
        }
        return NoValue.INSTANCE;
    }
}
