// Stand-in: kotlin.collections.CollectionsKt (MutableCollections.kt) under the minified name and member name the first commit uses; hands on to kotlin-stdlib.
package q;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class p_2 {
    public static <T> boolean K(Iterable<? extends T> it, Function1<? super T, Boolean> predicate) { return CollectionsKt.removeAll(it, predicate); }
}
