/*
 * Accepts a code point exactly when Character.isWhitespace rejects it, as an IntPredicate.
 */
package app.client;

import java.util.function.IntPredicate;

public final class NonWhitespace implements IntPredicate {
    @Override // java.util.function.IntPredicate
    public final boolean test(int i) {
        return !Character.isWhitespace(i);
    }
}
