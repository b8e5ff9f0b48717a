/*
 * A structured card for a word: the word, a headline with its language, an optional subtitle and
 * part of speech, three lists for senses, examples and synonyms, and an optional note. The short
 * constructor heads the card with the word itself and uses a bit mask to replace chosen arguments
 * with null or an empty list. copy uses a similar mask to choose, field by field, between an
 * existing card and new arguments. Equality and hash cover all nine fields.
 */
package app.action;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

/** The structured body of a card: the [word], its [headline], an optional
 * [subtitle] and [pos], the [senses], [examples] and [synonyms], and an optional
 * [note]. */
public final class WordCard {
    public final String word;
    public final String headline;
    public final String headlineLanguage;
    public final String subtitle;
    public final PartOfSpeech pos;
    public final List senses;
    public final List examples;
    public final List synonyms;
    public final String note;

    /** Builds a card headed by [word] itself; each set bit in [flags] drops the
     * matching argument for its default (null or an empty list). */
    public WordCard(String word, PartOfSpeech pos, List senses, ArrayList examples, List synonyms, String note, int flags) {
        // The headline is the word, headlineLanguage is the empty string and subtitle is null.
        // Bits 0x10, 0x20, 0x40, 0x80 and 0x100 stand for pos, senses, examples, synonyms and
        // note. For example, flags 0x30 gives a null pos and empty senses, while examples,
        // synonyms and note come from the arguments. Other bits have no effect.
        this(word, word, "", null, (0x10 & flags) != 0 ? null : pos, (0x20 & flags) != 0 ? EmptyList.INSTANCE : senses, (0x40 & flags) != 0 ? EmptyList.INSTANCE : examples, (0x80 & flags) != 0 ? EmptyList.INSTANCE : synonyms, (0x100 & flags) != 0 ? null : note);
    }

    public WordCard(String word, String headline, String headlineLanguage, String subtitle, PartOfSpeech pos, List senses, List examples, List synonyms, String note) {
        // The three lists are checked so that equals and hashCode can use them without null
        // guards; the string fields and pos are stored as passed.
        Intrinsics.checkNotNullParameter(senses, "senses");
        Intrinsics.checkNotNullParameter(examples, "examples");
        Intrinsics.checkNotNullParameter(synonyms, "synonyms");
        this.word = word;
        this.headline = headline;
        this.headlineLanguage = headlineLanguage;
        this.subtitle = subtitle;
        this.pos = pos;
        this.senses = senses;
        this.examples = examples;
        this.synonyms = synonyms;
        this.note = note;
    }

    /** A copy of [card]: each field whose bit is set in [mask] is taken from
     * [card], the others from the arguments; [word] and [pos] always come from [card]. */
    public static WordCard copy(WordCard card, String headline, String headlineLanguage, String subtitle, List senses, List examples, List synonyms, String note, int mask) {
        // A set bit keeps the card's value and a clear bit takes the argument: 2 is headline, 4
        // headlineLanguage, 8 subtitle, 0x20 senses, 0x40 examples, 0x80 synonyms and 0x100 note.
        // For example, mask 0x1EA takes only headlineLanguage from the arguments. Bits 1 and 0x10
        // have no effect here.
        String newHeadline = (mask & 2) != 0 ? card.headline : headline;
        String newHeadlineLanguage = (mask & 4) != 0 ? card.headlineLanguage : headlineLanguage;
        String newSubtitle = (mask & 8) != 0 ? card.subtitle : subtitle;
        List newSenses;
        if ((mask & 0x20) != 0) {
            newSenses = card.senses;
        } else {
            newSenses = senses;
        }
        List newExamples;
        if ((mask & 0x40) != 0) {
            newExamples = card.examples;
        } else {
            newExamples = examples;
        }
        List newSynonyms;
        if ((mask & 0x80) != 0) {
            newSynonyms = card.synonyms;
        } else {
            newSynonyms = synonyms;
        }
        String newNote = (mask & 0x100) != 0 ? card.note : note;
        String word = card.word;
        // The checks run after the mask has chosen each value, so a null argument is rejected only
        // when its bit is clear and the argument is actually used; subtitle and note may be null
        // either way.
        Intrinsics.checkNotNullParameter(word, "word");
        Intrinsics.checkNotNullParameter(newHeadline, "headline");
        Intrinsics.checkNotNullParameter(newHeadlineLanguage, "headlineLanguage");
        Intrinsics.checkNotNullParameter(newSenses, "senses");
        Intrinsics.checkNotNullParameter(newExamples, "examples");
        Intrinsics.checkNotNullParameter(newSynonyms, "synonyms");
        // The lists are passed on by reference, so the copy shares its list objects with card or
        // with the caller.
        return new WordCard(word, newHeadline, newHeadlineLanguage, newSubtitle, card.pos, newSenses, newExamples, newSynonyms, newNote);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof WordCard)) return false;
        WordCard other = (WordCard) obj;
        if (!Intrinsics.areEqual(this.word, other.word)) return false;
        if (!Intrinsics.areEqual(this.headline, other.headline)) return false;
        if (!Intrinsics.areEqual(this.headlineLanguage, other.headlineLanguage)) return false;
        if (!Intrinsics.areEqual(this.subtitle, other.subtitle)) return false;
        // pos is compared by reference, which also matches two nulls.
        if (this.pos != other.pos) return false;
        if (!Intrinsics.areEqual(this.senses, other.senses)) return false;
        if (!Intrinsics.areEqual(this.examples, other.examples)) return false;
        if (!Intrinsics.areEqual(this.synonyms, other.synonyms)) return false;
        if (!Intrinsics.areEqual(this.note, other.note)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int result = this.word.hashCode();
        result = result * 31 + this.headline.hashCode();
        result = result * 31 + this.headlineLanguage.hashCode();
        // subtitle, pos and note are the only fields that may be null here, and each adds 0 to the
        // hash when it is.
        result = result * 31 + (this.subtitle == null ? 0 : this.subtitle.hashCode());
        result = result * 31 + (this.pos == null ? 0 : this.pos.hashCode());
        result = result * 31 + this.senses.hashCode();
        result = result * 31 + this.examples.hashCode();
        result = result * 31 + this.synonyms.hashCode();
        return result * 31 + (this.note == null ? 0 : this.note.hashCode());
    }

    @Override
    public final String toString() {
        return "WordCard(word=" + this.word + ", headline=" + this.headline
                + ", headlineLanguage=" + this.headlineLanguage
                + ", subtitle=" + this.subtitle + ", pos=" + this.pos
                + ", senses=" + this.senses + ", examples=" + this.examples
                + ", synonyms=" + this.synonyms
                + ", note=" + this.note + ")";
    }
}
