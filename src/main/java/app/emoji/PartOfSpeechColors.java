/*
 * Holds two fixed maps from part of speech to an ARGB color, one for light backgrounds and one for
 * dark ones. contrastColor picks a map from the background's relative luminance and looks the part
 * of speech up in it. The fallback is returned for a null part of speech or for one missing from
 * the map.
 */
package app.emoji;

import app.action.PartOfSpeech;

import java.util.Map;
import kotlin.collections.MapsKt;

public abstract class PartOfSpeechColors {
    public static final Object colorsOnLight;
    public static final Object colorsOnDark;

    static {
        kotlin.Pair[] arr2 = new kotlin.Pair[6];
        PartOfSpeech key1 = PartOfSpeech.NOUN;
        Integer val1 = -12426350;
        arr2[0] = new kotlin.Pair(key1, val1);
        kotlin.Pair item1 = new kotlin.Pair(PartOfSpeech.VERB, -9216224);
        kotlin.Pair item2 = new kotlin.Pair(PartOfSpeech.ADJECTIVE, -8299972);
        kotlin.Pair item3 = new kotlin.Pair(PartOfSpeech.ADVERB, -9675906);
        kotlin.Pair item4 = new kotlin.Pair(PartOfSpeech.FUNCTION, -10788243);
        kotlin.Pair item5 = new kotlin.Pair(PartOfSpeech.ABBREVIATION, -7450292);
        arr2[1] = item1;
        arr2[2] = item2;
        arr2[3] = item3;
        arr2[4] = item4;
        arr2[5] = item5;
        Map mp1 = MapsKt.mapOf(arr2);
        colorsOnLight = mp1;
        kotlin.Pair[] arr3 = new kotlin.Pair[6];
        PartOfSpeech key2 = PartOfSpeech.NOUN;
        Integer val2 = -7359520;
        arr3[0] = new kotlin.Pair(key2, val2);
        kotlin.Pair item6 = new kotlin.Pair(PartOfSpeech.VERB, -2704280);
        kotlin.Pair item7 = new kotlin.Pair(PartOfSpeech.ADJECTIVE, -2051960);
        kotlin.Pair item8 = new kotlin.Pair(PartOfSpeech.ADVERB, -4611124);
        kotlin.Pair item9 = new kotlin.Pair(PartOfSpeech.FUNCTION, -6248268);
        kotlin.Pair item10 = new kotlin.Pair(PartOfSpeech.ABBREVIATION, -2385260);
        arr3[1] = item6;
        arr3[2] = item7;
        arr3[3] = item8;
        arr3[4] = item9;
        arr3[5] = item10;
        Map mp2 = MapsKt.mapOf(arr3);
        colorsOnDark = mp2;
    }

    /**
     * Alpha is ignored. Example: white gives 1.0 and uses the light map. Mid gray 0x808080 gives
     * about 0.216 for each channel, so its luminance is 0.216 < 0.5 and the dark map is used.
     */
    public static int contrastColor(PartOfSpeech pos, int bg, int fallback) {
        if (pos == null) return fallback;
        // Relative luminance of the background picks the palette.
        double r = linearizeChannel(bg, 16) * 0.2126;
        double g = linearizeChannel(bg, 8) * 0.7152;
        double b = linearizeChannel(bg, 0) * 0.0722;
        double lum = b + (g + r);
        Integer color = (Integer) ((Map) (lum < 0.5 ? colorsOnDark : colorsOnLight)).get(pos);
        if (color != null) return color;
        return fallback;
    }

    /**
     * Takes the 8-bit channel at the given shift (16 red, 8 green, 0 blue), scales it to 0..1,
     * then applies the sRGB curve: linear below 0.03928 and a 2.4 power above. Example: 128 gives
     * 0.502, then about 0.216.
     */
    public static final double linearizeChannel(int color, int shift) {
        double v = (double) ((color >> shift) & 0xFF) / 255.0;
        return (v <= 0.03928) ? (v / 12.92) : Math.pow((v + 0.055) / 1.055, 2.4);
    }
}
