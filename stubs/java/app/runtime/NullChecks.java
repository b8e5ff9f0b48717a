// Stand-in: kotlin.jvm.internal.Intrinsics under the member names the first commit uses here; hands on to kotlin-stdlib.
package app.runtime;

import kotlin.jvm.internal.Intrinsics;

public final class NullChecks {
    public static void checkNotNull(Object value) { Intrinsics.checkNotNull(value); }
    public static void checkExpressionNotNull(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }
    public static void checkParameterNotNull(Object value, String paramName) { Intrinsics.checkNotNullParameter(value, paramName); }
}
