// Stand-in: kotlin.jvm.internal.Intrinsics under the member names the first commit uses here; hands on to kotlin-stdlib.
package app.checks;

import kotlin.jvm.internal.Intrinsics;

public final class NullChecks {
    public static boolean areEqual(Object first, Object second) { return Intrinsics.areEqual(first, second); }
    public static void checkNotNull(Object value) { Intrinsics.checkNotNull(value); }
    public static void checkExpression(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }
    public static void checkParameter(Object value, String paramName) { Intrinsics.checkNotNullParameter(value, paramName); }
    public static void throwUninitialized(String propertyName) { Intrinsics.throwUninitializedPropertyAccessException(propertyName); }
}
