/*
 * Finishes a settings.set that changed handwriting. It takes the outcome from field a of its
 * argument and resets the handwriting status on a real failure. While the activity lives, it
 * delivers either the failure or the value that LazyAction kind 0 stored in the shared holder.
 */
package app.bridge;

import kotlin.Unit;
import kotlin.Result.Failure;
import kotlin.jvm.internal.Ref;

import cn.mivirix.app.ShellActivity;

import java.util.concurrent.CancellationException;

/** Reports the outcome of a handwriting settings change to the page. */
public final class CompletionHandler implements C.l_2 {
    public final ShellActivity activity;
    public final int requestId;
    public final Ref.ObjectRef holder;

    public CompletionHandler(ShellActivity activity, int requestId, Ref.ObjectRef holder) {
        this.activity = activity;
        this.requestId = requestId;
        this.holder = holder;
    }

    @Override
    public final Object invoke(Object p1) {
        final p.d_2 result = (p.d_2) p1;
        final Object outcome = result.a;
        ShellActivity activity = this.activity;
        // A CancellationException does not reset the handwriting status. The reset happens even
        // when the activity is already destroyed.
        if (outcome instanceof Failure && !(p.d_2.a(outcome) instanceof CancellationException)) {
            activity.handwritingStatus.invoke(null);
        }
        if (!activity.isDestroyed()) {
            Object payload = result.a;
            if (!(payload instanceof Failure)) {
                payload = holder.element;
                // On success the setting call must have filled the holder; a null here throws
                // instead of replying.
                if (payload == null) {
                    throw new IllegalStateException("Required value was null.");
                }
            }
            ShellActivity.deliverResult(activity, requestId, payload);
        }
        return Unit.INSTANCE;
    }
}
