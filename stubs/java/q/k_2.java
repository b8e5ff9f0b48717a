// Stand-in: kotlin.collections.CollectionsKt (Collections.kt) under the minified name and member names the first commit uses; hands on to kotlin-stdlib.
package q;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;

public final class k_2 {
    public static IntRange B(Collection<?> c) { return CollectionsKt.getIndices(c); }
    public static int C(List<?> l) { return CollectionsKt.getLastIndex(l); }
    public static <T> List<T> D(T[] a) { return CollectionsKt.listOf(a); }
    public static <T> ArrayList<T> E(T[] a) { return CollectionsKt.arrayListOf(a); }
    public static void G() { CollectionsKt.throwIndexOverflow(); }
}
