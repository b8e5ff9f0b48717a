// Stand-in: kotlin.SynchronizedLazyImpl (a() = getValue) under the minified name the first commit uses; hands on to kotlin.LazyKt.lazy.
package p;

public final class e_2 {
    private final kotlin.Lazy lazy;

    public e_2(kotlin.jvm.functions.Function0 initializer) { lazy = kotlin.LazyKt.lazy(initializer); }

    public Object a() { return lazy.getValue(); }
}
