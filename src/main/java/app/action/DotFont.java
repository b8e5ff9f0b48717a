/*
 * Holds a dot-matrix font as plain data: a glyph width, a glyph height and a glyph table in a
 * raw-typed LinkedHashMap. equals and hashCode cover all three fields, and the table is compared
 * by Map equality, so two fonts whose tables hold the same entries in a different insertion order
 * are still equal.
 */
package app.action;

import java.util.LinkedHashMap;

/**
 * 点阵字体：字宽、字高与字形表。
 */
public final class DotFont {
    public final int width;
    public final int height;
    public final LinkedHashMap glyphs;

    public DotFont(int width, int height, LinkedHashMap glyphs) {
        this.width = width;
        this.height = height;
        // The caller's map is stored by reference, so later changes to it show through this font
        // and change its hash; a null map makes equals and hashCode throw NullPointerException.
        this.glyphs = glyphs;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DotFont)) return false;
        DotFont that = (DotFont) o;
        if (this.width != that.width) return false;
        if (this.height != that.height) return false;
        if (!this.glyphs.equals(that.glyphs)) return false;
        return true;
    }

    @Override public int hashCode() {
        int result = Integer.hashCode(this.width);
        result = 31 * result + Integer.hashCode(this.height);
        result = 31 * result + this.glyphs.hashCode();
        return result;
    }

    @Override public String toString() {
        return "DotFont(width=" + this.width + ", height=" + this.height + ", glyphs=" + this.glyphs + ")";
    }
}
