// Stand-in: kotlin.text.StringsKt's private rangesDelimitedBy (the ranges between delimiters) under the name the first commit uses; built on kotlin-stdlib's findAnyOf.
package app.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.Sequence;
import kotlin.text.StringsKt;

public final class StringUtils {
    // rangesDelimitedBy(delims, ignoreCase = false, limit): the ranges between matches, as kotlin's DelimitedRangesSequence
    public static Sequence<IntRange> splitToSequence(CharSequence s, String[] delims, int limit) {
        List<IntRange> out = new ArrayList<>();
        int start = 0, from = 0;
        Pair<Integer, String> hit;
        while ((limit <= 0 || out.size() < limit - 1) && from <= s.length()
                && (hit = StringsKt.findAnyOf(s, Arrays.asList(delims), from, false)) != null) {
            out.add(RangesKt.until(start, hit.getFirst()));
            start = hit.getFirst() + hit.getSecond().length();
            from = hit.getSecond().isEmpty() ? start + 1 : start;
        }
        out.add(RangesKt.until(start, s.length()));
        return CollectionsKt.asSequence(out);
    }
}
