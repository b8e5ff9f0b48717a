// Stand-in: kotlin.collections.EmptyList under the minified name the first commit uses; exposes the real instance.
package q;

import java.util.List;

public final class r_2 {
    public static final List a_3 = kotlin.collections.EmptyList.INSTANCE;
}
