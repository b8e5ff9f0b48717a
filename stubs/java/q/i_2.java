// Stand-in: kotlin.collections.ArraysKt under the minified name and member names the first commit uses; passes the separator "" R8 folded into joinToString; hands on to kotlin-stdlib.
package q;

import java.util.Comparator;
import java.util.List;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

public final class i_2 {
    public static <T> List<T> B(T[] a) { return ArraysKt.asList(a); }
    public static String E(byte[] a, Function1<? super Byte, ? extends CharSequence> transform) { return ArraysKt.joinToString(a, "", "", "", -1, "...", transform); }
    public static <T> List<T> H(T[] a, Comparator<? super T> cmp) { return ArraysKt.sortedWith(a, cmp); }
    public static <T> List<T> I(T[] a) { return ArraysKt.toList(a); }
    public static String joinToString(int[] a, Function1<? super Integer, ? extends CharSequence> transform) { return ArraysKt.joinToString(a, "", "", "", -1, "...", transform); }
}
