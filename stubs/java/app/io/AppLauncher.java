// Stand-in: kotlin.math.MathKt.roundToInt and kotlin.ranges.RangesKt.coerceIn under the name and member names the first commit uses; hands on to kotlin-stdlib.
package app.io;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class AppLauncher {
    public static int roundToInt(float x) { return MathKt.roundToInt(x); }
    public static float clampFloat(float v, float min, float max) { return RangesKt.coerceIn(v, min, max); }
    public static int clampInt(int v, int min, int max) { return RangesKt.coerceIn(v, min, max); }
}
