// Stand-in: kotlin.collections.SetsKt under the minified name and member name the first commit uses; hands on to kotlin-stdlib.
package app.melreza;

import java.util.Set;
import kotlin.collections.SetsKt;

public final class A_2 {
    public static <T> Set<T> C(T[] a) { return SetsKt.setOf(a); }
}
