// Stand-in: kotlin.collections.EmptyMap (not public in kotlin-stdlib) under the minified name the first commit uses; exposes the real instance.
package q;

import java.util.Map;

public final class s {
    public static final Map a = kotlin.collections.MapsKt.emptyMap();
}
