/*
 * Derives keyboard pixel sizes from a Params table, the display density, the screen size in
 * pixels, a layout name and a user height percent. The screen width in dp picks a size class:
 * landscape when at least landscapeMinWidthDp, otherwise narrow when below narrowWidthDp,
 * otherwise normal. Each measure is looked up per class and converted with toPixels. The key
 * height is bounded by screen proportions and scaled by the percent, and fontScale grows with how
 * far that height exceeds its base. MapsKt.getValue throws when a needed class key is absent from
 * a map.
 */
package actions;

import java.util.LinkedHashMap;

import app.action.Params;
import app.io.UpdateHelper;
import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

public final class KeyboardMetrics {
    public final Params params;
    public final float density;
    public final int totalWidth;
    public final int rowHeight;
    public final float fontScale;
    public final int gapHeight;
    public final float bottomPadding;

    public KeyboardMetrics(Params params, float density, int totalWidthPx, String layout, int heightPercent,
                    int screenHeightPx) {
        super();
        Intrinsics.checkNotNullParameter(params, "params");
        this.params = params;
        this.density = density;

        float screenWidthDp = (float) totalWidthPx / density;
        float screenHeightDp = (float) screenHeightPx / density;

        boolean landscape = screenWidthDp >= params.landscapeMinWidthDp;
        boolean narrow = screenWidthDp < params.narrowWidthDp;

        String classKey = landscape ? "landscape" : narrow ? "narrow" : "normal";
        toPixels(((Number) MapsKt.getValue(params.paddingDp, classKey)).intValue());
        rowHeight = toPixels(((Number) MapsKt.getValue(params.rowGapDp, classKey)).intValue());

        LinkedHashMap keyGapMap = params.keyGapDp;
        // Portrait screens narrower than tinyWidthDp use the "tiny" gap, and all other cases use
        // the size-class entry.
        gapHeight = toPixels(
                !landscape && screenWidthDp < params.tinyWidthDp
                        ? ((Number) MapsKt.getValue(keyGapMap, "tiny")).intValue()
                        : ((Number) MapsKt.getValue(keyGapMap, classKey)).intValue()
        );

        toPixels(landscape ? params.candidateBarLandscapeDp : params.candidateBarDp);

        LinkedHashMap keyHeightMap = params.keyHeightDp;
        // Portrait height classes split further by layout: "t9" for that layout, "alpha26" for
        // every other one.
        String heightClass = landscape ? "landscape" : narrow ? "narrow" :
                layout.equals("t9") ? "t9" : "alpha26";
        float baseHeightDp = ((Number) MapsKt.getValue(keyHeightMap, heightClass)).intValue();

        float minHeightDp = screenWidthDp * params.heightMinScreenWidthRatio;
        float maxHeightDp = params.heightMaxScreenHeightRatio * screenHeightDp;
        float clampedHeightDp = baseHeightDp;
        // Bounds only apply in portrait, with a known screen height, and when the range is
        // non-empty; otherwise the base height is used unchanged.
        if (!landscape && screenHeightDp > 0.0f && maxHeightDp > minHeightDp) {
            clampedHeightDp = UpdateHelper.clampFloat(baseHeightDp, minHeightDp, maxHeightDp);
        }
        // For example, 200 dp at density 2.0 with a percent of 90 inside the allowed range gives
        // 200 × 2.0 × 90 / 100 = 360 px.
        float scaledHeightPx = clampedHeightDp * density *
                UpdateHelper.clampInt(heightPercent, params.heightPercentMin, params.heightPercentMax) / 100.0f;

        if (landscape && screenHeightDp > 0.0f) {
            scaledHeightPx = Math.min(scaledHeightPx, screenHeightDp * params.heightMaxLandscapeScreenHeightRatio * density);
        }
        // totalWidth receives the larger of the minimum key height in pixels and the rounded
        // scaled height.
        totalWidth = Math.max(
                toPixels(params.minKeyHeightDp),
                UpdateHelper.roundToInt(scaledHeightPx)
        );
        // Growth is measured against the unscaled base height; a ratio below 1 is raised to 1, so
        // a shrunken keyboard gets a fontScale of exactly 1.
        float scale = (float) totalWidth / (baseHeightDp * density);
        if (scale < 1.0f) scale = 1.0f;
        fontScale = (float) Math.pow(scale, params.labelGrowth);
        bottomPadding = landscape ? params.landscapeSpDelta : 0.0f;
    }

    /**
     * Multiplies by density and rounds through UpdateHelper, so 12 dp at density 2.75 gives 33 px.
     */
    public final int toPixels(int dp) {
        return UpdateHelper.roundToInt(dp * density);
    }
}
