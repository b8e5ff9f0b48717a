/*
 * Orders File objects by name using String ordering, which is case-sensitive; anything that is not
 * a File fails the cast.
 */
package app.client;

import java.io.File;
import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

public final class FileNameComparator implements Comparator {
    public final int compare(Object obj, Object obj2) {
        return ComparisonsKt.compareValues(((File) obj).getName(), ((File) obj2).getName());
    }
}
