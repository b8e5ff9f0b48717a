// Stand-in: kotlin.collections.CollectionsKt (Iterables.kt) under the minified name and member name the first commit uses; passes the default 10 R8 folded; hands on to kotlin-stdlib.
package q;

import kotlin.collections.CollectionsKt;

public final class l_2 {
    public static int H(Iterable<?> it) { return CollectionsKt.collectionSizeOrDefault(it, 10); }
}
