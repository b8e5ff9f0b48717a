/*
 * Holds shared static constants: a DECIMAL128 math context, three BigDecimal values, a regex for
 * hyphenated phone-style numbers, and SYMBOL_MAP. The static block fills SYMBOL_MAP so it turns
 * full-width digits and math symbols into their ASCII forms.
 */
package keyboard;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.Regex;

public abstract class FullWidthChars {
    public static final MathContext MATH_CONTEXT = MathContext.DECIMAL128;
    public static final BigDecimal QUADRILLION = new BigDecimal("1e15");
    public static final BigDecimal BIG_1E100 = new BigDecimal("1e100");
    public static final BigDecimal NINETY_NINE = new BigDecimal(99);
    /**
     * Matches an optional '+' and an optional 1–4 digit group with a hyphen. Then come groups of
     * 3–4, 3–4 and exactly 4 digits, separated by hyphens.
     */
    public static final Regex phonePattern = new Regex("\\+?(\\d{1,4}-)?\\d{3,4}-\\d{3,4}-\\d{4}");
    public static final LinkedHashMap SYMBOL_MAP;

    static {
        // Full-width digits U+FF10..U+FF19 map to ASCII digits by subtracting 0xFEE0.
        kotlin.ranges.CharProgression digits = new kotlin.ranges.CharRange('\uff10', '\uff19');
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(digits, 10));
        Map fullToHalf = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        kotlin.ranges.CharProgressionIterator chars = (kotlin.ranges.CharProgressionIterator) digits.iterator();
        while (chars.hasNext()) {
            Character digit = (Character) chars.next();
            // Example: U+FF15 minus 65248 (0xFEE0) gives U+0035, the ASCII '5'.
            fullToHalf.put(digit, (char) (digit.charValue() - 65248));
        }
        kotlin.Pair[] pairs = new kotlin.Pair[13];
        pairs[0] = new kotlin.Pair('\uff0e', '.');
        pairs[1] = new kotlin.Pair('\uff0b', '+');
        pairs[2] = new kotlin.Pair('\uff0d', '-');
        pairs[3] = new kotlin.Pair('\u2212', '-');
        pairs[4] = new kotlin.Pair('\u00d7', '*');
        pairs[5] = new kotlin.Pair('\uff0a', '*');
        pairs[6] = new kotlin.Pair('\u00f7', '/');
        pairs[7] = new kotlin.Pair('\uff0f', '/');
        pairs[8] = new kotlin.Pair('\uff05', '%');
        pairs[9] = new kotlin.Pair('\uff3e', '^');
        pairs[10] = new kotlin.Pair('\uff08', '(');
        pairs[11] = new kotlin.Pair('\uff09', ')');
        pairs[12] = new kotlin.Pair('\u3000', ' ');
        Map symbolsToHalf = MapsKt.mapOf(pairs);
        // Digits go in first and symbols after. The 23 keys are distinct, so putAll overwrites
        // nothing and the map keeps that insertion order. Several keys share a value; for example,
        // both U+2212 and U+FF0D become '-'.
        LinkedHashMap map = new LinkedHashMap<>(fullToHalf);
        map.putAll(symbolsToHalf);
        SYMBOL_MAP = map;
    }
}
