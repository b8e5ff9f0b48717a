/*
 * Comparator whose mode picks what to compare: modes 0 and 1 order File objects by name, and every
 * other mode orders map entries by their UsageRecord lastUsed. Every mode swaps its arguments,
 * giving descending order.
 */
package app.ime;

import kotlin.comparisons.ComparisonsKt;

import java.io.File;
import java.util.Comparator;
import java.util.Map;

public final class OrderComparator implements Comparator<Object> {
    public final int mode;
    public OrderComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (mode) {
            case 0:
            case 1:
                return ComparisonsKt.compareValues(((File) b).getName(), ((File) a).getName());
            case 2:
            default:
                // Example: entries with lastUsed 5 and 9 sort as 9 then 5.
                return ComparisonsKt.compareValues(((UsageRecord) ((Map.Entry<?, ?>) b).getValue()).lastUsed, ((UsageRecord) ((Map.Entry<?, ?>) a).getValue()).lastUsed);
            case 3:
                return ComparisonsKt.compareValues(((UsageRecord) ((Map.Entry<?, ?>) b).getValue()).lastUsed, ((UsageRecord) ((Map.Entry<?, ?>) a).getValue()).lastUsed);
        }
    }
}
