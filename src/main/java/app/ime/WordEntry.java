/*
 * Value type for one saved word: the day, Chinese text, pinyin, known flag, gloss and language.
 * Equality and hashing use all six fields. Because every field is final, copyWithKnown changes the
 * flag by building a new entry.
 */
package app.ime;

import app.bridge.HashUtils;
import kotlin.jvm.internal.Intrinsics;

public final class WordEntry {
    public final String day;
    public final String py;
    public final String gloss;
    public final String lang;
    public final String zh;
    public final boolean known;

    public WordEntry(String day, String zh, String py, boolean known, String gloss, String lang) {
        this.day = day;
        this.zh = zh;
        this.py = py;
        this.known = known;
        this.gloss = gloss;
        this.lang = lang;
    }

    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WordEntry w)) return false;
        if (!Intrinsics.areEqual(day, w.day)) return false;
        if (!Intrinsics.areEqual(zh, w.zh)) return false;
        if (!Intrinsics.areEqual(py, w.py)) return false;
        if (known != w.known) return false;
        if (!Intrinsics.areEqual(gloss, w.gloss)) return false;
        if (!Intrinsics.areEqual(lang, w.lang)) return false;
        return true;
    }

    public final int hashCode() {
        // day and lang are dereferenced directly, so a null in either makes hashCode throw
        // NullPointerException.
        int result = HashUtils.combineStringHash(HashUtils.combineStringHash(day.hashCode() * 31, 31, zh), 31, py);
        result = HashUtils.combineStringHash((Boolean.hashCode(known) + result) * 31, 31, gloss);
        return lang.hashCode() + result;
    }

    public final String toString() {
        // day, zh and py are concatenated with no separators, so the values "a", "b", "c" print as
        // "abc".
        return "Entry(day=" + day + "" + zh + "" + py + ", known=" + known + ", gloss=" + gloss + ", lang=" + lang + ")";
    }

    /**
     * All fields except known are carried over unchanged.
     */
    public static WordEntry copyWithKnown(final WordEntry w, final boolean known) {
        String day = w.day;
        String zh = w.zh;
        String py = w.py;
        String gloss = w.gloss;
        String lang = w.lang;
        return new WordEntry(day, zh, py, known, gloss, lang);
    }
}
