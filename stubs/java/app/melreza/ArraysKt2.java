// Stand-in: kotlin.collections listOf(vararg) under the name the first commit uses (called as a Java varargs asList); hands on to kotlin-stdlib.
package app.melreza;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class ArraysKt2 {
    @SafeVarargs
    public static <T> List<T> asList(T... elements) { return CollectionsKt.listOf(elements); }
}
