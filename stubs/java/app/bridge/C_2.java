// Stand-in: R8 string-concatenation outline under the minified name the first commit uses.
package app.bridge;

public final class C_2 {
    public static String f(String a, String b, String c) { return a + b + c; }
}
