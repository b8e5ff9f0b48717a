/*
 * A function-reference object for System.currentTimeMillis; a() returns the current time in
 * milliseconds as a boxed Long.
 */
package app.crypto;

public final class CurrentTimeMillis extends kotlin.jvm.internal.FunctionReferenceImpl implements C.a_2 {
    public static final CurrentTimeMillis CURRENT_TIME_MILLIS = new CurrentTimeMillis(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    public CurrentTimeMillis(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override
    public final Object a() {
        return Long.valueOf(System.currentTimeMillis());
    }
}
