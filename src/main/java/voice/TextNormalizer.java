/*
 * Runs three passes in order, each on the previous result; Locale.ROOT keeps the lower-casing
 * independent of the device locale.
 */
package voice;

import app.io.UpdateHelper;
import kotlin.text.Regex;

import java.util.Locale;

public abstract class TextNormalizer {
    /**
     * Matches a lone i that has no letter or apostrophe before it and may be followed by 'm, 'll,
     * 've or 'd; the suffix sits in a lookahead, so only the i is replaced.
     */
    public static final Regex pronounPattern = new Regex("(?<![A-Za-z'])i(?=('m|'ll|'ve|'d)?(?![A-Za-z']))");

    // Lower-cases the text, restores the pronoun "I" and capitalizes the first non-space letter.
    public static String normalizeText(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        String pronouns = TextNormalizer.pronounPattern.replace(lower, "I");
        int length = pronouns.length();
        int start = 0;
        while (true) {
            if (start >= length) {
                start = -1;
                break;
            } else if (!UpdateHelper.isSpaceLike(pronouns.charAt(start))) {
                break;
            } else {
                start++;
            }
        }
        if (start >= 0) {
            char current = pronouns.charAt(start);
            if (97 <= current && current < 123) {
                String head = pronouns.substring(0, start);
                char upperCase = Character.toUpperCase(pronouns.charAt(start));
                String substring = pronouns.substring(start + 1);
                String result = head + upperCase + substring;
                return result;
            }
            return pronouns;
        }
        return pronouns;
    }
}
