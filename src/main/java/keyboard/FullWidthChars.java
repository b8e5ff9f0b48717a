package keyboard;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the shared numeric and pattern constants, plus SYMBOL_MAP, which turns full-width digits,
 * operators, brackets and U+3000 ideographic space into their ASCII forms.
 */
public abstract class FullWidthChars {
    public static final MathContext MATH_CONTEXT = MathContext.DECIMAL128;
    public static final BigDecimal QUADRILLION = new BigDecimal("1e15");
    public static final BigDecimal BIG_1E100 = new BigDecimal("1e100");
    public static final BigDecimal NINETY_NINE = new BigDecimal(99);
    /**
     * The pattern text accepts an optional "+", an optional 1–4 digit group with a dash, then
     * dash-separated groups of 3–4, 3–4 and 4 digits, e.g. "+12-345-6789-0123".
     */
    public static final D.n_2 phonePattern = new D.n_2("\\+?(\\d{1,4}-)?\\d{3,4}-\\d{3,4}-\\d{4}");
    public static final LinkedHashMap SYMBOL_MAP;

    static {
        // Full-width digits U+FF10..U+FF19 map to ASCII digits by subtracting 0xFEE0.
        F.a_2 digits = new F.c_2('\uff10', '\uff19');
        int capacity = q.w_2.C(q.l_2.H(digits));
        // Capacity is never below 16.
        Map fullToHalf = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        F.b_2 chars = (F.b_2) digits.iterator();
        while (chars.c) {
            Character digit = (Character) chars.next();
            fullToHalf.put(digit, (char) (digit.charValue() - 65248));
        }
        p.b_2[] pairs = new p.b_2[13];
        pairs[0] = new p.b_2('\uff0e', '.');
        pairs[1] = new p.b_2('\uff0b', '+');
        pairs[2] = new p.b_2('\uff0d', '-');
        pairs[3] = new p.b_2('\u2212', '-');
        pairs[4] = new p.b_2('\u00d7', '*');
        pairs[5] = new p.b_2('\uff0a', '*');
        pairs[6] = new p.b_2('\u00f7', '/');
        pairs[7] = new p.b_2('\uff0f', '/');
        pairs[8] = new p.b_2('\uff05', '%');
        pairs[9] = new p.b_2('\uff3e', '^');
        pairs[10] = new p.b_2('\uff08', '(');
        pairs[11] = new p.b_2('\uff09', ')');
        pairs[12] = new p.b_2('\u3000', ' ');
        Map symbolsToHalf = q.w_2.D(pairs);
        // Digits go in before symbols, so iteration keeps that order. The two key sets don't
        // overlap, so putAll replaces nothing.
        LinkedHashMap map = new LinkedHashMap<>(fullToHalf);
        map.putAll(symbolsToHalf);
        SYMBOL_MAP = map;
    }
}
