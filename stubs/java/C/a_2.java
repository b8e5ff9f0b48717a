// Stand-in: kotlin.jvm.functions.Function0 under the minified name the first commit uses; one interface for every Function0 name, each implementer overrides the one method name it declares.
package C;

public interface a_2 extends kotlin.jvm.functions.Function0 {
    default Object invoke() { return a(); }
    default Object a() { return get(); }
    default Object get() { return run(); }
    default Object run() { return execute(); }
    default Object execute() { return invoke(); }
}
