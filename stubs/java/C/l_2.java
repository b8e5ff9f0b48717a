// Stand-in: kotlin.jvm.functions.Function1 under the minified name the first commit uses; one interface for every Function1 name, each implementer overrides the one method name it declares.
package C;

public interface l_2 extends kotlin.jvm.functions.Function1 {
    default Object invoke(Object p) { return b(p); }
    default Object b(Object p) { return apply(p); }
    default Object apply(Object p) { return invoke(p); }
    default Object accept(Object p) { return invoke(p); }
    default Object onResult(Object p) { return invoke(p); }
}
