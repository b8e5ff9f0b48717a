// Stand-in: R8-merged kotlin list view under the minified name the first commit uses; the one kind built (1) is asReversed(list); hands on to kotlin-stdlib.
package I;

import java.util.AbstractList;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class d_2 extends AbstractList<Object> {
    private final List<?> view;

    public d_2(int kind, List<?> list) { view = CollectionsKt.asReversed(list); }
    @Override public Object get(int i) { return view.get(i); }
    @Override public int size() { return view.size(); }
}
