// Stand-in: R8-merged kotlin facades (CollectionsJVM, SetsJVM, Comparisons, ArraysJVM, ProgressionUtil, Result) under the minified name the first commit uses; hands on to kotlin-stdlib.
package j;

import java.util.List;
import java.util.Set;

public final class m_2 {
    public static List o(Object element) { return kotlin.collections.CollectionsKt.listOf(element); }

    public static Set v(Object element) { return kotlin.collections.SetsKt.setOf(element); }

    public static int i(Comparable a, Comparable b) { return kotlin.comparisons.ComparisonsKt.compareValues(a, b); }

    public static void k(int toIndex, int size) { kotlin.collections.ArraysKt.copyOfRangeToIndexCheck(toIndex, size); }

    public static int m(int start, int end, int step) { return kotlin.internal.ProgressionUtilKt.getProgressionLastElement(start, end, step); }

    public static void y(Object result) { kotlin.ResultKt.throwOnFailure(result); }
}
