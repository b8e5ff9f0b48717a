// Stand-in: kotlin.collections.EmptySet under the minified name the first commit uses; exposes the real instance.
package q;

import java.util.Set;

public final class t_2 {
    public static final Set a = kotlin.collections.EmptySet.INSTANCE;
}
