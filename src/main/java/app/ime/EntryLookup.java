package app.ime;

import app.action.Gloss;
import app.action.PartOfSpeech;
import kotlin.jvm.functions.Function2;
import app.blur.JitterModel;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/** Looks up a gloss, in the given source or else in the first source of the preferred order that has one. */
public final class EntryLookup implements Function2 {
    public final DictionaryRepository dictionary;
    public final String pinyin;
    public final String word;

    public EntryLookup(String word, String pinyin, DictionaryRepository dictionary) {
        this.word = word;
        this.pinyin = pinyin;
        this.dictionary = dictionary;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        DictionaryDb db = (DictionaryDb) p1;
        String type = (String) p2;
        JitterModel entry = null;

        if (type == null) {
            // No explicit source: walk the preferred order.
            for (Object candidate : DictionaryRepository.preferredOrder) {
                JitterModel attempt = db.findEntry((String) candidate, word, pinyin);
                if (attempt != null) { entry = attempt; break; }
            }
        } else {
            entry = db.findEntryByWord(type, word);
        }

        // A gloss is built only when an entry exists and has a definition; otherwise the result is
        // null.
        if (entry != null) {
            String raw = (String) entry.owner;
            if (raw != null) {
                // Long definitions are cut to 23 characters plus an ellipsis.
                String defTxt = raw.length() > 24 ? StringsKt.take(raw, 23).concat("\u2026") : raw;
                PartOfSpeech pos = null;
                Number idx = (Integer) entry.phases;
                if (idx != null) {
                    // An index outside the entries list gives no part of speech rather than an
                    // error.
                    pos = (PartOfSpeech) CollectionsKt.getOrNull(PartOfSpeech.entries, idx.intValue());
                }
                return new Gloss(defTxt, pos, raw, 4);
            }
        }
        return null;
    }
}
