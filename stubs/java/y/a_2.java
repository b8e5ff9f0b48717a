// Stand-in: kotlin.internal.PlatformImplementations.ReflectThrowable (a = addSuppressed) under the minified name the first commit uses; looks the method up on Throwable.
package y;

import java.lang.reflect.Method;

public final class a_2 {
    public static final Method a;

    static {
        Method m = null;
        try { m = Throwable.class.getMethod("addSuppressed", Throwable.class); } catch (NoSuchMethodException ignored) { }
        a = m;
    }
}
