/*
 * Recursive-descent evaluator that turns arithmetic text into a BigDecimal. parseExpression
 * handles + and -, parseTerm handles * and /, and parseFactor handles unary signs, numbers,
 * parentheses and the postfix % and ^. All of them share the cursor pos and skip spaces through
 * peekChar. opCount counts each binary, % or ^ operator consumed, but not unary signs. Any invalid
 * input or out-of-range result raises ArithmeticException.
 */
package keyboard;

import java.math.BigDecimal;
import java.math.BigInteger;

import kotlin.jvm.internal.Intrinsics;

import app.text.NumberValidator;
import kotlin.text.StringsKt;

public final class ExpressionParser {
    /**
     * Index of the next unread character; once parseExpression returns, it rests on the first
     * character that was not consumed.
     */
    public int pos;
    public int opCount;
    public final String input;

    public ExpressionParser(String input) {
        this.input = input;
    }

    /**
     * Always throws, so the throw null statements after its calls are never reached.
     */
    public static void throwArithmeticError() {
        throw new ArithmeticException();
    }

    /**
     * Operators are left-associative. After each step the result must stay below BIG_1E100 in
     * absolute value, otherwise evaluation throws.
     */
    public final BigDecimal parseExpression() {
        BigDecimal result = parseTerm();
        do {
            Character next = peekChar();
            if (next == null || next.charValue() != '+') {
                if (next == null || next.charValue() != '-') {
                    return result;
                }
                pos++;
                opCount++;
                result = result.subtract(parseTerm());
            } else {
                pos++;
                opCount++;
                result = result.add(parseTerm());
            }
        } while (result.abs().compareTo(FullWidthChars.BIG_1E100) < 0);
        throwArithmeticError();
        throw null;
    }

    public final Character peekChar() {
        skipSpaces();
        return StringsKt.getOrNull(input, pos);
    }

    /**
     * Only the space character is skipped; tabs and other whitespace are left as unexpected
     * characters.
     */
    public final void skipSpaces() {
        while (pos < input.length() && input.charAt(pos) == ' ') {
            pos++;
        }
    }

    public final BigDecimal parseTerm() {
        BigDecimal result = parseFactor();
        do {
            Character next = peekChar();
            if (next == null || next.charValue() != '*') {
                if (next == null || next.charValue() != '/') {
                    return result;
                }
                pos++;
                opCount++;
                BigDecimal right = parseFactor();
                // A zero divisor is rejected here, before divide is reached.
                if (right.signum() == 0) {
                    throwArithmeticError();
                    throw null;
                }
                result = result.divide(right, FullWidthChars.MATH_CONTEXT);
            } else {
                pos++;
                opCount++;
                result = result.multiply(parseFactor());
            }
        } while (result.abs().compareTo(FullWidthChars.BIG_1E100) < 0);
        throwArithmeticError();
        throw null;
    }

    public final BigDecimal parseFactor() {
        Character next = peekChar();
        // Unary plus is dropped and unary minus negates the whole following factor, so -2^2 gives
        // -(2^2) = -4.
        if (next != null && next.charValue() == '+') {
            pos++;
            return parseFactor();
        } else if (next == null || next.charValue() != '-') {
            BigDecimal value;
            Character next2 = peekChar();
            if (next2 == null || next2.charValue() != '(') {
                skipSpaces();
                int start = pos;
                // Only digits and dots are scanned. Forms such as 1.2.3 or an empty string end in
                // ArithmeticException, whether the validator rejects them or BigDecimal throws
                // NumberFormatException.
                while (pos < input.length()) {
                    char it = input.charAt(pos);
                    if (('0' > it || it >= ':') && input.charAt(pos) != '.') {
                        break;
                    }
                    pos++;
                }
                String substring = input.substring(start, pos);
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                String numStr = substring;
                // Reject numbers with a leading zero such as "01"
                if (numStr.length() > 1 && numStr.charAt(0) == '0') {
                    // Only a digit in second place fails, so 0.5 and a lone 0 are accepted.
                    char it2 = numStr.charAt(1);
                    if ('0' <= it2 && it2 < ':') {
                        throwArithmeticError();
                        throw null;
                    }
                }
                try {
                    if (NumberValidator.INSTANCE.isValid(numStr)) {
                        value = new BigDecimal(numStr);
                    } else {
                        value = null;
                    }
                } catch (NumberFormatException e) {
                    value = null;
                }
                if (value == null) {
                    throwArithmeticError();
                    throw null;
                }
            } else {
                pos++;
                value = parseExpression();
                Character next3 = peekChar();
                if (next3 == null || next3.charValue() != ')') {
                    throwArithmeticError();
                    throw null;
                }
                pos++;
            }
            // Postfix % can repeat, so 50%% gives 0.005; a ^ returns right after its exponent, so
            // no postfix operator follows it at this level.
            while (true) {
                Character next4 = peekChar();
                if (next4 != null && next4.charValue() == '%') {
                    pos++;
                    opCount++;
                    value = value.movePointLeft(2);
                } else {
                    Character next5 = peekChar();
                    if (next5 != null && next5.charValue() == '^') {
                        pos++;
                        opCount++;
                        // The exponent is parsed by parseFactor, which makes ^ right-associative:
                        // 2^3^2 is 2^9 = 512.
                        BigDecimal right = parseFactor();
                        // Zero is rebuilt with scale 0 so an exponent written as 0.0 passes the
                        // integer check; non-zero exponents drop trailing zeros, so 2.0 counts as
                        // 2.
                        if (right.signum() == 0) {
                            right = new BigDecimal(BigInteger.ZERO, 0);
                        } else {
                            right = right.stripTrailingZeros();
                        }
                        // Rejects a fractional exponent, an exponent whose absolute value is above
                        // NINETY_NINE, and zero raised to a negative power.
                        if (right.scale() > 0 || right.abs().compareTo(FullWidthChars.NINETY_NINE) > 0 || (value.signum() == 0 && right.signum() < 0)) {
                            throwArithmeticError();
                            throw null;
                        }
                        value = value.pow(right.intValue(), FullWidthChars.MATH_CONTEXT);
                        // The power is checked against BIG_1E100 right away, because the loops in
                        // parseTerm and parseExpression check a result only after a further
                        // operator.
                        if (value.abs().compareTo(FullWidthChars.BIG_1E100) >= 0) {
                            throwArithmeticError();
                            throw null;
                        }
                    }
                    return value;
                }
            }
        } else {
            pos++;
            BigDecimal value = parseFactor().negate();
            Intrinsics.checkNotNull(value);
            return value;
        }
    }
}
