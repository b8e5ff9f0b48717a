// Stand-in: kotlin.collections.CollectionsKt under the name the first commit uses; passes the $default arguments of joinToString itself; hands on to kotlin-stdlib.
package app.melreza;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.jvm.functions.Function1;

public final class ListUtils {
    // joinToString$default: prefix, postfix, limit and truncated always defaulted; mask bit 1 = separator, 32 = transform
    public static String joinToString(Iterable<?> it, CharSequence sep, Function1 transform, int mask) {
        return CollectionsKt.joinToString(it, (mask & 1) != 0 ? ", " : sep, "", "", -1, "...", (mask & 32) != 0 ? null : transform);
    }
    public static <T> ArrayList<T> plus(Collection<? extends T> c, Iterable<? extends T> e) { return (ArrayList<T>) CollectionsKt.plus(c, e); }
    public static <T> ArrayList<T> plus(Collection<? extends T> c, T e) { return (ArrayList<T>) CollectionsKt.plus(c, e); }
    public static <T> ArrayList<List<T>> chunked(Iterable<T> it, int size) { return (ArrayList<List<T>>) CollectionsKt.chunked(it, size); }
    public static <T> List<T> distinct(Iterable<? extends T> it) { return CollectionsKt.distinct(it); }
    public static <T> List<T> drop(Iterable<? extends T> it, int n) { return CollectionsKt.drop(it, n); }
    public static <T> T firstOrNull(List<? extends T> l) { return CollectionsKt.firstOrNull(l); }
    public static <T> T getOrNull(List<? extends T> l, int i) { return CollectionsKt.getOrNull(l, i); }
    public static <T> T last(List<? extends T> l) { return CollectionsKt.last(l); }
    public static <T> void sortWith(List<T> l, Comparator<? super T> cmp) { CollectionsKt.sortWith(l, cmp); }
    public static <T> List<T> sortedWith(Iterable<? extends T> it, Comparator<? super T> cmp) { return CollectionsKt.sortedWith(it, cmp); }
    public static <T> List<T> take(Iterable<? extends T> it, int n) { return CollectionsKt.take(it, n); }
    public static <T> List<T> toList(Iterable<? extends T> it) { return CollectionsKt.toList(it); }
    public static <T> Set<T> toSet(Iterable<? extends T> it) { return CollectionsKt.toSet(it); }
    public static <T> Iterable<IndexedValue<T>> withIndex(Iterable<? extends T> it) { return CollectionsKt.withIndex(it); }
}
