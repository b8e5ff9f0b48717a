// Stand-in: kotlin.collections.CollectionsKt (_Collections.kt) under the minified name and member names the first commit uses; passes the $default and R8-folded arguments itself; hands on to kotlin-stdlib.
package q;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.jvm.functions.Function1;

public final class j_2 {
    public static List<List> L(Iterable<?> it, int size) { return (List) CollectionsKt.chunked(it, size); }
    public static <T> List<T> M(Iterable<? extends T> it) { return CollectionsKt.distinct(it); }
    public static <T> List<T> N(Iterable<? extends T> it, int n) { return CollectionsKt.drop(it, n); }
    // dropLast(1)
    public static <T> List<T> O(List<? extends T> l) { return CollectionsKt.dropLast(l, 1); }
    public static <T> T P(Iterable<? extends T> it) { return CollectionsKt.first(it); }
    public static <T> T Q(List<? extends T> l) { return CollectionsKt.first(l); }
    public static <T> T R(List<? extends T> l) { return CollectionsKt.firstOrNull(l); }
    public static <T> T S(List<? extends T> l, int i) { return CollectionsKt.getOrNull(l, i); }
    // joinToString$default: prefix, postfix, limit and truncated always defaulted; mask bit 1 = separator, 32 = transform
    public static String T(Iterable<?> it, CharSequence sep, Function1 transform, int mask) {
        return CollectionsKt.joinToString(it, (mask & 1) != 0 ? ", " : sep, "", "", -1, "...", (mask & 32) != 0 ? null : transform);
    }
    public static <T> T U(List<? extends T> l) { return CollectionsKt.last(l); }
    public static <T> T V(List<? extends T> l) { return CollectionsKt.lastOrNull(l); }
    // minus(element) with the element R8 folded in
    public static List<String> W(Iterable<String> it) { return CollectionsKt.minus(it, "kaomoji"); }
    public static <T> ArrayList<T> X(Collection<? extends T> c, T e) { return (ArrayList<T>) CollectionsKt.plus(c, e); }
    public static <T> ArrayList<T> Y(Collection<? extends T> c, Iterable<? extends T> e) { return (ArrayList<T>) CollectionsKt.plus(c, e); }
    public static <T> List<T> Z(Iterable<? extends T> it, Comparator<? super T> cmp) { return CollectionsKt.sortedWith(it, cmp); }
    public static <T> List<T> a0(Iterable<? extends T> it, int n) { return CollectionsKt.take(it, n); }
    public static <T> List<T> d0(Iterable<? extends T> it) { return CollectionsKt.toList(it); }
    public static <T> Set<T> e0(Iterable<? extends T> it) { return CollectionsKt.toSet(it); }
    public static <T> Iterable<IndexedValue<T>> f0(Iterable<? extends T> it) { return CollectionsKt.withIndex(it); }
}
