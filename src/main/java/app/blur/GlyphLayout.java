/*
 * Renders a word into a width×height grid of intensities, using the dot font held in font, which
 * must be a DotFont. A first pass adds each glyph's width plus one spacing column, so the word can
 * be centred horizontally. A second pass writes each glyph's rows, centred vertically, and then
 * advances glyphX by the same width. A glyph's width is the length of its first row; a character
 * missing from the font takes dotFont.width columns but draws nothing.
 */
package app.blur;

import app.action.DotFont;

import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class GlyphLayout {
    public Object font;

    /** 把 word 用点阵字体居中排进 width×height 的网格，返回每格 0..1 的亮度。 */
    public float[] layoutWord(int width, int height, String word) {
        float[] intensity = new float[width * height];
        DotFont dotFont = (DotFont) this.font;
        int totalWidth = 0;
        int length = word.length();
        for (int i = 0; i < length; i++) {
            char ch = word.charAt(i);
            List list = (List) dotFont.glyphs.get(ch);
            String firstRow;
            int glyphWidth;
            if (list != null && (firstRow = (String) CollectionsKt.firstOrNull(list)) != null) {
                glyphWidth = firstRow.length();
            } else {
                glyphWidth = dotFont.width;
            }
            totalWidth += glyphWidth + 1;
        }
        // Drops the spacing column counted after the last glyph; two 5-wide glyphs give 6+6-1 =
        // 11.
        totalWidth--;
        // Integer division, so width 15 starts at (15-11)/2 = 2; a word wider than the grid starts
        // at a negative x and its outer columns are clipped below.
        int glyphX = (width - totalWidth) / 2;
        int length2 = word.length();
        for (int i = 0; i < length2; i++) {
            char ch = word.charAt(i);
            List list = (List) dotFont.glyphs.get(ch);
            if (list != null) {
                int glyphY = (height - list.size()) / 2;
                Iterator iterator = list.iterator();
                int row = 0;
                while (iterator.hasNext()) {
                    int nextRow = row + 1;
                    String line = (String) iterator.next();
                    int lineLength = line.length();
                    for (int col = 0; col < lineLength; col++) {
                        int level = line.charAt(col);
                        int py = glyphY + row;
                        int px = glyphX + col;
                        // '0' is off; any other character is read as a digit level over 9, so '9'
                        // gives 1.0 and '3' gives about 0.333. Cells outside the grid are skipped,
                        // and a glyph overwrites earlier values only where its cells are lit.
                        if (level != '0' && py >= 0 && py < height && px >= 0 && px < width) {
                            level -= '0';
                            intensity[py * width + px] = level / 9.0f;
                        }
                    }
                    row = nextRow;
                }
            }
            List list2 = (List) dotFont.glyphs.get(ch);
            String firstRow;
            int glyphWidth;
            if (list2 != null && (firstRow = (String) CollectionsKt.firstOrNull(list2)) != null) {
                glyphWidth = firstRow.length();
            } else {
                glyphWidth = dotFont.width;
            }
            glyphX += glyphWidth + 1;
        }
        return intensity;
    }
}
