// Stand-in: kotlin.Lazy from lazy { } under the name the first commit uses, get() for getValue(); hands on to kotlin-stdlib.
package app.util;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class Cache {
    private final Lazy lazy;

    public Cache(Function0 initializer) { lazy = LazyKt.lazy(initializer); }
    public Object get() { return lazy.getValue(); }
}
