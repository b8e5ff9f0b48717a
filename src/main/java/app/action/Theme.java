/*
 * A theme value: an id, a map from colour names to packed ARGB ints, display flags for scanline
 * opacity, text glow and monospace, and the light and dark variant strings. colorOf looks a colour
 * up by name, and colorWithOpacity builds on it to scale only the alpha byte. Equality covers
 * every field, comparing the float with Float.compare.
 */
package app.action;

import app.io.UpdateHelper;
import java.util.LinkedHashMap;
import kotlin.collections.MapsKt;

/**
 * A theme: its named [colors] palette plus the display flags and the [light] and
 * [dark] variants.
 */
public final class Theme {
    public final String id;
    public final LinkedHashMap colors;
    public final float scanlineOpacity;
    public final boolean textGlow;
    public final boolean monospace;
    public final String light;
    public final String dark;

    public Theme(String id, LinkedHashMap colors, float scanlineOpacity, boolean textGlow, boolean monospace, String light, String dark) {
        this.id = id;
        this.colors = colors;
        this.scanlineOpacity = scanlineOpacity;
        this.textGlow = textGlow;
        this.monospace = monospace;
        this.light = light;
        this.dark = dark;
    }

    /** The argb colour for a named key; fails when the key is missing. */
    public final int colorOf(String key) {
        // MapsKt.getValue throws NoSuchElementException for a missing key instead of returning
        // null; the stored value is cast to Number and unboxed to an int.
        return ((Number) MapsKt.getValue(this.colors, key)).intValue();
    }

    /** The colour for [key] with its alpha scaled by [alpha], clamped to 0..255. */
    public final int colorWithOpacity(String key, float alpha) {
        int argb = this.colorOf(key);
        // argb >>> 24 reads the alpha byte without sign, and the int cast truncates. For example,
        // 0x80FF0000 with alpha 0.5 gives 128 * 0.5 = 64, while alpha 3.0 would give 384 and be
        // clamped to 255.
        int clamped = UpdateHelper.clampInt((int) ((argb >>> 24) * alpha), 0, 255);
        // Keeps the RGB bytes and replaces only the alpha, so 0x80FF0000 at 0.5 becomes
        // 0x40FF0000.
        return (argb & 0xFFFFFF) | (clamped << 24);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Theme)) return false;
        Theme other = (Theme) obj;
        if (!this.id.equals(other.id)) return false;
        if (!this.colors.equals(other.colors)) return false;
        // Float.compare treats NaN as equal to itself and 0.0f as different from -0.0f, which
        // keeps equals consistent with Float.hashCode.
        if (Float.compare(this.scanlineOpacity, other.scanlineOpacity) != 0) return false;
        if (this.textGlow != other.textGlow) return false;
        if (this.monospace != other.monospace) return false;
        if (!this.light.equals(other.light)) return false;
        return this.dark.equals(other.dark);
    }

    @Override
    public final int hashCode() {
        int result = this.id.hashCode();
        result = result * 31 + this.colors.hashCode();
        result = result * 31 + Float.hashCode(this.scanlineOpacity);
        result = result * 31 + Boolean.hashCode(this.textGlow);
        result = result * 31 + Boolean.hashCode(this.monospace);
        result = result * 31 + this.light.hashCode();
        return result * 31 + this.dark.hashCode();
    }

    @Override
    public final String toString() {
        return "Theme(id=" + this.id + ", colors=" + this.colors + ", scanlineOpacity=" + this.scanlineOpacity + ", textGlow=" + this.textGlow + ", monospace=" + this.monospace + ", light=" + this.light + ", dark=" + this.dark + ")";
    }
}
