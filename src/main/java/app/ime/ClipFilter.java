/*
 * Single-method predicate whose test depends on kind, which is fixed at construction along with a
 * reference text. Kinds 0 and 1 match a ClipEntry whose text equals it, kind 2 matches any String
 * that differs from it, and every other kind matches a WordScore word. ClipboardHistory passes
 * kind 1 to removeAll to drop earlier copies of a new clip.
 */
package app.ime;

import app.dict.WordScore;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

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
            case 0:
                ClipEntry clipEntry = (ClipEntry) obj;
                Intrinsics.checkNotNullParameter(clipEntry, "it");
                return Boolean.valueOf(Intrinsics.areEqual(clipEntry.text, this.text));
            case 1:
                ClipEntry clipEntry2 = (ClipEntry) obj;
                Intrinsics.checkNotNullParameter(clipEntry2, "it");
                return Boolean.valueOf(Intrinsics.areEqual(clipEntry2.text, this.text));
            case 2:
                return Boolean.valueOf(!Intrinsics.areEqual((String) obj, this.text));
            // Otherwise a word matches only when it is strictly longer than text and accepted by
            // StringsKt.startsWith.
            default:
                WordScore wordScore = (WordScore) obj;
                Intrinsics.checkNotNullParameter(wordScore, "it");
                String str = wordScore.word;
                int length = str.length();
                String str2 = this.text;
                // The prefix test is case-sensitive because ignoreCase is false: with text "ab",
                // the word "abc" matches, while "ab" itself and "Abc" do not.
                return Boolean.valueOf(length > str2.length() && StringsKt.startsWith(str, str2, false));
        }
    }
}
