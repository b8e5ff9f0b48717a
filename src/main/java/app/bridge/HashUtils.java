/*
 * Static helpers. The combine methods add a field's hash to a running total and multiply the sum,
 * in int arithmetic that wraps on overflow. The concat methods join their parts with a
 * StringBuilder.
 */
package app.bridge;

/**
 * Helpers for accumulating hash codes and for concatenating strings.
 */

public abstract class HashUtils {
    public static int combineFloatHash(int base, int multiplier, float value) {
        return (Float.hashCode(value) + base) * multiplier;
    }

    public static int combineIntHash(int value, int base, int multiplier) {
        // Example: combineIntHash(3, 10, 31) is (3 + 10) * 31 = 403, since Integer.hashCode
        // returns the value itself.
        return (Integer.hashCode(value) + base) * multiplier;
    }

    public static int combineStringHash(int base, int multiplier, String value) {
        return (base + value.hashCode()) * multiplier;
    }

    public static int combineLongHash(long value, int base, int multiplier) {
        // Same mixing as Long.hashCode(value).
        long h = value ^ (value >>> 32);
        return (base + (int) h) * multiplier;
    }

    public static String concatWithNumbers(int a, int b, String prefix, String suffix) {
        // The order is prefix, a, suffix, b: concatWithNumbers(1, 2, "x=", ",y=") gives "x=1,y=2".
        String s = new StringBuilder(prefix).append(a).append(suffix).append(b).toString();
        return s;
    }

    public static String concatThree(String a, String b, String suffix) {
        String s = new StringBuilder(a).append(b).append(suffix).toString();
        return s;
    }
}
