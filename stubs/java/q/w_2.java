// Stand-in: kotlin.collections.MapsKt under the minified name and member names the first commit uses; hands on to kotlin-stdlib.
package q;

import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class w_2 {
    public static <K, V> V B(Map<K, ? extends V> m, K key) { return MapsKt.getValue(m, key); }
    public static int C(int expectedSize) { return MapsKt.mapCapacity(expectedSize); }
    public static <K, V> Map<K, V> D(Pair<? extends K, ? extends V>[] pairs) { return MapsKt.mapOf(pairs); }
}
