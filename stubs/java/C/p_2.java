// Stand-in: kotlin.jvm.functions.Function2 under the minified name the first commit uses; implementers override c or invoke.
package C;

public interface p_2 extends kotlin.jvm.functions.Function2 {
    default Object invoke(Object p1, Object p2) { return c(p1, p2); }
    default Object c(Object p1, Object p2) { return invoke(p1, p2); }
}
