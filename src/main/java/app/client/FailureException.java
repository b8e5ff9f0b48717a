/*
 * An IOException that keeps its non-null reason as a field and also uses it as the exception
 * message.
 */
package app.client;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class FailureException extends IOException {
    public final String reason;

    public FailureException(String reason) {
        super(reason);
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.reason = reason;
    }
}
