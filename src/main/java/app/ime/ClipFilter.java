package app.ime;

import app.dict.WordScore;

/**
 * A predicate over text, with the test chosen by kind.
 */
public final class ClipFilter implements C.l_2 {
    public final int kind;
    public final String text;

    public ClipFilter(String str, int i) {
        this.kind = i;
        this.text = str;
    }

    @Override
    public final Object b(Object obj) {
        switch (this.kind) {
            // Kinds 0 and 1 match clip entries whose text equals text, while kind 2 matches
            // strings that differ from it.
            case 0:
                ClipEntry clipEntry = (ClipEntry) obj;
                D.h_2.e(clipEntry, "it");
                return Boolean.valueOf(D.h_2.a(clipEntry.text, this.text));
            case 1:
                ClipEntry clipEntry2 = (ClipEntry) obj;
                D.h_2.e(clipEntry2, "it");
                return Boolean.valueOf(D.h_2.a(clipEntry2.text, this.text));
            case 2:
                return Boolean.valueOf(!D.h_2.a((String) obj, this.text));
            // Otherwise a word matches only when it is strictly longer than text and accepted by
            // I.o_2.V.
            default:
                WordScore wordScore = (WordScore) obj;
                D.h_2.e(wordScore, "it");
                String str = wordScore.word;
                int length = str.length();
                String str2 = this.text;
                return Boolean.valueOf(length > str2.length() && I.o_2.V(str, str2));
        }
    }
}
