/*
 * Kotlin function reference to System.currentTimeMillis, shared as one instance; invoke returns
 * the current time in milliseconds as a boxed Long.
 */
package app.ime;

import kotlin.jvm.internal.FunctionReferenceImpl;

public final class TimeSupplier extends FunctionReferenceImpl implements C.a_2 {
    public static final TimeSupplier TIME_SUPPLIER = new TimeSupplier(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);
    @Override
    public final Object invoke() {
        return System.currentTimeMillis();
    }
    public TimeSupplier(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
