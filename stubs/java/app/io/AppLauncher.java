// Stand-in: kotlin.math.MathKt.roundToInt under the name and member name the first commit uses; hands on to kotlin-stdlib.
package app.io;

import kotlin.math.MathKt;

public final class AppLauncher {
    public static int roundToInt(float x) { return MathKt.roundToInt(x); }
}
