// Stand-in: R8 string-concatenation outline under the name the first commit uses.
package app.bridge;

public final class MessageFormatter {
    public static String concatThree(String a, Object b, String c) { return a + b + c; }
}
