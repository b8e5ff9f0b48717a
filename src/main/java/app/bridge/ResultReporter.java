/*
 * Callbacks that send an asynchronous result to the page through ShellActivity.deliverResult under
 * a saved request id. Kind 0, used for app.install, and kind 2, used for the captcha, forward the
 * outcome taken from field a of their argument. Kind 1 answers settings.get after a handwriting
 * model warm-up.
 */
package app.bridge;

import kotlin.Unit;
import kotlin.Result.Failure;

import cn.mivirix.app.ShellActivity;

/** Lambda bodies that report a result to the page, selected by kind. */
public final class ResultReporter implements C.l_2 {
    public final int kind;
    public final ShellActivity activity;
    public final int requestId;

    public ResultReporter(ShellActivity activity, int requestId, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.requestId = requestId;
    }

    public ResultReporter(ShellActivity activity, int requestId, JsBridge bridge) {
        this.kind = 1;
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (kind) {
            case 0: {
                final Object outcome = ((p.d_2) p1).a;
                ShellActivity.deliverResult(activity, requestId, outcome);
                return Unit.INSTANCE;
            }
            case 1: {
                // Kind 1 receives a Boolean, and false resets the handwriting status. Unless the
                // activity has been destroyed meanwhile, it then re-reads the settings and sends
                // them, or sends a Failure if reading throws.
                boolean it = ((Boolean) p1).booleanValue();
                if (!it) {
                    activity.handwritingStatus.invoke(null);
                }
                if (!activity.isDestroyed()) {
                    Object result;
                    try {
                        result = activity.readSettings();
                    } catch (Throwable t) {
                        result = new Failure(t);
                    }
                    final Object result2 = result;
                    ShellActivity.deliverResult(activity, requestId, result2);
                }
                return Unit.INSTANCE;
            }
            default: {
                final Object outcome2 = ((p.d_2) p1).a;
                ShellActivity.deliverResult(activity, requestId, outcome2);
                return Unit.INSTANCE;
            }
        }
    }
}
