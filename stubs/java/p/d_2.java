// Stand-in: kotlin.Result in its boxed form (a = value, a(Object) = exceptionOrNull-impl) under the minified name the first commit uses.
package p;

public final class d_2 {
    public final Object a;

    public d_2(Object a) { this.a = a; }

    public static Throwable a(Object result) { return result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null; }
}
