// Stand-in: kotlin.collections.CollectionsKt.collectionSizeOrDefault under the name the first commit uses; passes the default 10 itself; hands on to kotlin-stdlib.
package app.melreza;

import kotlin.collections.CollectionsKt;

public final class CollectionSizeKt {
    public static int collectionSizeOrDefault(Iterable<?> it) { return CollectionsKt.collectionSizeOrDefault(it, 10); }
}
