package app.keyboard.spec;

import java.util.ArrayList;

/**
 * One language of languages.json: its tag, English and Chinese names, the country codes tried for
 * speech (tts), an optional fallback tag for speech, and the char ranges that detect it.
 */
public final class LanguageEntry {
    public final String tag;
    public final String name;
    public final String nameZh;
    public final ArrayList tts;
    public final String ttsFallback;
    public final ArrayList detect;

    public LanguageEntry(String tag, String name, String nameZh, ArrayList tts, String ttsFallback,
                         ArrayList detect) {
        this.tag = tag;
        this.name = name;
        this.nameZh = nameZh;
        this.tts = tts;
        this.ttsFallback = ttsFallback;
        this.detect = detect;
    }
}
