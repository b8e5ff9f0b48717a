// Stand-in: kotlin.collections.CollectionsKt (MutableCollectionsJVM.kt) under the minified name and member name the first commit uses; hands on to kotlin-stdlib.
package app.melreza;

import java.util.Comparator;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class o_2 {
    public static <T> void I(List<T> l, Comparator<? super T> cmp) { CollectionsKt.sortWith(l, cmp); }
}
