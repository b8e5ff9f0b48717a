/*
 * Static helpers for the keyboard and dictionary code: JSON parsing into key bindings and maps,
 * typeface creation, range and index checks, progression arithmetic, key classification,
 * speech-recognizer setup, and the binary word-list reader that produces a WordIndex. The JSON
 * parsers, throwIfFailed and readWordIndex pass any failure on unchanged through sneakyThrow, so
 * checked exceptions escape without being declared. canSegment recurses with a memo map that the
 * caller supplies and that all the recursive calls share. parseNumber and skipSeparators share a
 * mutable position, so repeated calls walk one line from left to right.
 */
package app.dict;

import app.bridge.FileNameComparator;
import app.bridge.HashUtils;
import app.bridge.TypefaceCompat;
import app.ime.TextFormatter;
import app.ime.input.ReadingUtils;
import app.io.UpdateHelper;
import app.keyboard.spec.KeyBinding;
import app.keyboard.spec.KeySpec;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.Result.Failure;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.ConstrainedOnceSequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.concurrent.ThreadsKt;

import android.graphics.Typeface;
import android.os.Build;

import com.k2fsa.sherpa.onnx.FeatureConfig;
import com.k2fsa.sherpa.onnx.OnlineModelConfig;
import com.k2fsa.sherpa.onnx.OnlineRecognizerConfig;
import com.k2fsa.sherpa.onnx.OnlineTransducerModelConfig;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.text.StringsKt;

public abstract class WordListKt {
    /**
     * Wraps self with Kotlin's withDefault, backed by self: lookups made through getValue fall
     * back to formatter for missing keys, while a plain get still returns null.
     */
    public static Map wrapMap(LinkedHashMap self, TextFormatter formatter) {
        return MapsKt.withDefaultMutable(self, formatter);
    }

    /**
     * Returns null for an absent key instead of letting getString throw; a present non-string
     * value is coerced to text by getString.
     */
    public static final String getStringOrNull(String name, JSONObject args) {
        try {
            return args.has(name) ? args.getString(name) : null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * On API 28 and later TypefaceCompat supplies a sans-serif face with the exact weight; earlier
     * releases only get a style, so weights of 600 and above become bold (1) and lower weights
     * normal (0), e.g. 500 gives normal.
     */
    public static final Typeface createTypeface(int weight) {
        if (Build.VERSION.SDK_INT >= 28) {
            Typeface SANS_SERIF = Typeface.SANS_SERIF;
            Typeface create = TypefaceCompat.typefaceWithWeight(weight);
            Intrinsics.checkNotNullExpressionValue(create, "create(...)");
            return create;
        }
        Typeface create2 = Typeface.create(Typeface.SANS_SERIF, weight >= 600 ? 1 : 0);
        Intrinsics.checkNotNullExpressionValue(create2, "create(...)");
        return create2;
    }

    /**
     * Compares the slice array[rangeOffset, rangeOffset + length) element by element with other,
     * using equality that tolerates nulls; a size mismatch returns false before any array access.
     * Example: array [a, b, c, d], offset 1, length 2 against [b, c] gives true.
     */
    public static final boolean rangeEquals(Object[] array, int rangeOffset, int length, List other) {
        if (length != other.size()) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (!Intrinsics.areEqual(array[rangeOffset + i], other.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Formats the same slice in the way List.toString does, e.g. offset 1 and length 2 over [a, b,
     * c] give "[b, c]"; an element that is self prints as "(this Collection)" instead of recursing
     * into itself.
     */
    public static final String rangeToString(Object[] array, int rangeOffset, int length, Collection self) {
        // The capacity only presizes the buffer, allowing about three characters per element plus
        // the two brackets.
        StringBuilder sb = new StringBuilder((length * 3) + 2);
        sb.append("[");
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            Object element = array[rangeOffset + i];
            if (element == self) {
                sb.append("(this Collection)");
            } else {
                sb.append(element);
            }
        }
        sb.append("]");
        String sb2 = sb.toString();
        Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
        return sb2;
    }

    /**
     * Builds a KeyBinding: the "behavior" string becomes its name, and every other key becomes an
     * argument in iteration order. Arrays become lists of strings, nested objects become maps from
     * key to list of strings, and all other values are stored as org.json returned them.
     */
    public static final KeyBinding parseBehavior(JSONObject json) {
        try {
            Map args = new LinkedHashMap();
            Iterator<String> keys = json.keys();
            Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");
            while (keys.hasNext()) {
                String key = keys.next();
                if (!Intrinsics.areEqual(key, "behavior")) {
                    Object value = json.get(key);
                    if (value instanceof JSONArray) {
                        JSONArray array = (JSONArray) value;
                        int length = array.length();
                        ArrayList values = new ArrayList(length);
                        for (int i = 0; i < length; i++) {
                            // getString coerces numbers and booleans to text, so [1, true] becomes
                            // ["1", "true"].
                            values.add(array.getString(i));
                        }
                        value = values;
                    } else if (value instanceof JSONObject) {
                        JSONObject innerObj = (JSONObject) value;
                        Iterator<String> innerKeys = innerObj.keys();
                        Intrinsics.checkNotNullExpressionValue(innerKeys, "keys(...)");
                        Sequence innerKeySequence = SequencesKt.asSequence(innerKeys);
                        Map innerMap = new LinkedHashMap();
                        Iterator it = ((ConstrainedOnceSequence) innerKeySequence).iterator();
                        while (it.hasNext()) {
                            Object innerKey = it.next();
                            // Every value inside a nested object must be an array; getJSONArray
                            // throws otherwise, and no binding is built.
                            JSONArray innerArray = innerObj.getJSONArray((String) innerKey);
                            int length2 = innerArray.length();
                            ArrayList innerValues = new ArrayList(length2);
                            for (int i2 = 0; i2 < length2; i2++) {
                                innerValues.add(innerArray.getString(i2));
                            }
                            innerMap.put(innerKey, innerValues);
                        }
                        value = innerMap;
                    }
                    args.put(key, value);
                }
            }
            // Read last, so a missing "behavior" key throws only after every argument has been
            // converted; the exception reaches the caller unchanged through sneakyThrow.
            String string = json.getString("behavior");
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            return new KeyBinding(string, args);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Copies each key into an insertion-ordered map in the order keys() yields them; getInt
     * coerces numbers and numeric strings and throws on any other value, which fails the whole
     * parse.
     */
    public static final LinkedHashMap parseIntMap(JSONObject json) {
        try {
            Iterator<String> keys = json.keys();
            Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");
            Sequence keySequence = SequencesKt.asSequence(keys);
            LinkedHashMap result = new LinkedHashMap();
            for (Iterator it = ((ConstrainedOnceSequence) keySequence).iterator(); it.hasNext();) {
                Object key = it.next();
                result.put(key, Integer.valueOf(json.getInt((String) key)));
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same walk as parseIntMap, but each value is coerced to text by getString, so {"a": 3} maps
     * "a" to "3".
     */
    public static final LinkedHashMap parseStringMap(JSONObject json) {
        try {
            Iterator<String> keys = json.keys();
            Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");
            Sequence keySequence = SequencesKt.asSequence(keys);
            LinkedHashMap result = new LinkedHashMap();
            for (Iterator it = ((ConstrainedOnceSequence) keySequence).iterator(); it.hasNext();) {
                Object key = it.next();
                result.put(key, json.getString((String) key));
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Validates the half-open range [fromIndex, toIndex) against size. The bounds are checked
     * first: (5, 6, 4) gives IndexOutOfBoundsException, while (5, 2, 4) passes them and fails as
     * an inverted range with IllegalArgumentException. An empty range such as (3, 3, 3) passes.
     */
    public static void checkFromToIndex(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException(HashUtils.concatWithNumbers(fromIndex, toIndex, "fromIndex: ", " > toIndex: "));
        }
    }

    /**
     * Null sorts before any non-null value; identical references, including two nulls, return 0
     * without calling compareTo.
     */
    public static int compareNullable(Comparable a, Comparable b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }

    /**
     * Builds a sherpa-onnx streaming transducer configuration for modelDir with model type
     * "zipformer". Only the encoder file name is passed in; the decoder, joiner and tokens files
     * use fixed names inside modelDir. Features are 16000 Hz audio with 80 feature bins.
     */
    public static OnlineRecognizerConfig createRecognizerConfig(String modelDir, String encoderFileName) {
        return new OnlineRecognizerConfig(new FeatureConfig(16000, 80, 0.0f, 4, null), new OnlineModelConfig(new OnlineTransducerModelConfig(modelDir + "/" + encoderFileName, modelDir.concat("/decoder-epoch-99-avg-1.onnx"), modelDir.concat("/joiner-epoch-99-avg-1.onnx"), null, 8, null), null, null, null, null, modelDir.concat("/tokens.txt"), 2, false, null, "zipformer", null, null, 3486, null), null, null, null, null, false, null, 0, null, 0.0f, null, null, 0.0f, 16316, null);
    }

    /**
     * Only the upper bound is checked; toIndex equal to size is allowed as an exclusive end.
     */
    public static final void checkToIndex(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }

    /**
     * Wraps the exception as a kotlin.Result failure value; throwIfFailed is the matching helper
     * that throws it again.
     */
    public static final Failure wrapThrowable(Throwable exception) {
        return new Failure(exception);
    }

    /**
     * Returns the last value a progression actually reaches when it steps from start toward end,
     * so stepping can stop short of end. For a positive step with start < end, it subtracts from
     * end the gap between end and start modulo step: start 1, end 10, step 4 gives 10 mod 4 = 2, 1
     * mod 4 = 1, gap 1, result 9 (1, 5, 9). An empty progression returns end unchanged.
     */
    public static final int progressionLastElement(int start, int end, int step) {
        if (step > 0) {
            if (start < end) {
                int rem = end % step;
                int endMod = rem < 0 ? rem + step : rem;
                int startRem = start % step;
                // Each % result is shifted into [0, step), so negative operands such as start -3
                // still yield a non-negative remainder.
                int diff = (endMod - (startRem < 0 ? startRem + step : startRem)) % step;
                return end - (diff < 0 ? diff + step : diff);
            }
        } else {
            // Here step is zero or negative; zero is rejected because the progression could not
            // advance.
            if (step >= 0) {
                throw new IllegalArgumentException("Step is zero.");
            }
            // A negative step mirrors the positive case from the other end: start 10, end 1, step
            // -4 gives negStep 4, 10 mod 4 = 2, 1 mod 4 = 1, gap 1, result 1 + 1 = 2 (10, 6, 2).
            if (start > end) {
                int negStep = -step;
                int rem2 = start % negStep;
                int startMod = rem2 < 0 ? rem2 + negStep : rem2;
                int rem3 = end % negStep;
                int diff2 = (startMod - (rem3 < 0 ? rem3 + negStep : rem3)) % negStep;
                return (diff2 < 0 ? diff2 + negStep : diff2) + end;
            }
        }
        return end;
    }

    /**
     * True only when the tap binding's behavior is "input" and the label's first character passes
     * Character.isLetter; a missing tap binding, a null or empty label, or a label such as "1"
     * gives false.
     */
    public static boolean isLetterInput(KeySpec keySpec) {
        KeyBinding keyBinding = keySpec.tap;
        if (Intrinsics.areEqual(keyBinding != null ? keyBinding.behavior : null, "input")) {
            String str = keySpec.label;
            if (str == null) {
                return false;
            }
            Character firstCharOrNull = StringsKt.firstOrNull(str);
            return firstCharOrNull != null && Character.isLetter(firstCharOrNull.charValue());
        }
        return false;
    }

    /**
     * Returns an immutable one-element list; add or set on it throws
     * UnsupportedOperationException.
     */
    public static List listOfOne(Object word) {
        List singletonList = Collections.singletonList(word);
        Intrinsics.checkNotNullExpressionValue(singletonList, "singletonList(...)");
        return singletonList;
    }

    /**
     * Reads a binary word list: a magic header, the words with their scores and the links
     * between words, then builds the prefix and length lookup indexes.
     */
    public static WordIndex readWordIndex(InputStream input, Set excluded) {
        try {
            Intrinsics.checkNotNullParameter(input, "input");
            // Reuses the stream if it is already buffered and otherwise adds an 8192-byte buffer,
            // so the many small fixed-size reads below are served from memory.
            DataInputStream stream = new DataInputStream(input instanceof BufferedInputStream
                    ? (BufferedInputStream) input : new BufferedInputStream(input, 8192));
            WordIndex index;
            try {
                // The first five bytes must equal the ASCII text "Z3EN1"; any other header is
                // rejected before the rest is read.
                byte[] magic = new byte[5];
                stream.readFully(magic);
                byte[] expected = "Z3EN1".getBytes(Charsets.US_ASCII);
                Intrinsics.checkNotNullExpressionValue(expected, "getBytes(...)");
                if (!Arrays.equals(magic, expected)) {
                    throw new IllegalArgumentException("\u82f1\u6587\u8bcd\u5e93\u683c\u5f0f\u4e0d\u5bf9");
                }
                // The word count is a big-endian int and must be 1 through 500000; zero, a
                // negative value or a larger count fails.
                int wordCount = stream.readInt();
                if (1 > wordCount || wordCount >= 500001) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                ArrayList words = new ArrayList(wordCount);
                for (int i = 0; i < wordCount; i++) {
                    // Each word record holds an unsigned 16-bit byte length from 1 to 128, that
                    // many UTF-8 bytes, then an int score; the limit counts bytes, not characters.
                    int wordLength = stream.readUnsignedShort();
                    if (1 > wordLength || wordLength >= 129) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    byte[] wordBytes = new byte[wordLength];
                    stream.readFully(wordBytes);
                    words.add(new WordScore(new String(wordBytes, Charsets.UTF_8), stream.readInt()));
                }
                // Zero links are allowed; more than 5000000 fail.
                int linkCount = stream.readInt();
                if (linkCount < 0 || linkCount >= 5000001) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                HashMap links = new HashMap();
                for (int i = 0; i < linkCount; i++) {
                    // Each link is two int indexes into the word list, in file order, followed by
                    // a score; an index outside the list makes get throw and aborts the read.
                    Object from = words.get(stream.readInt());
                    Intrinsics.checkNotNullExpressionValue(from, "get(...)");
                    WordScore source = (WordScore) from;
                    Object to = words.get(stream.readInt());
                    Intrinsics.checkNotNullExpressionValue(to, "get(...)");
                    String targetWord = ((WordScore) to).word;
                    int linkScore = stream.readInt();
                    // Negative link scores are clamped to 0.
                    if (linkScore < 0) {
                        linkScore = 0;
                    }
                    // Only the target is tested against excluded, so links to an excluded word are
                    // dropped while links from one are kept under its name.
                    if (!excluded.contains(targetWord)) {
                        String sourceWord = source.word;
                        Object linked = links.get(sourceWord);
                        if (linked == null) {
                            linked = new ArrayList();
                            links.put(sourceWord, linked);
                        }
                        ((Collection) linked).add(new WordScore(targetWord, linkScore));
                    }
                }
                // Once every link is in, each source's list is sorted in place with
                // FileNameComparator(5); a list of one entry is left as it is.
                Iterable linkLists = links.values();
                Intrinsics.checkNotNullExpressionValue(linkLists, "<get-values>(...)");
                for (List linkList : (Iterable<List>) linkLists) {
                    Intrinsics.checkNotNull(linkList);
                    if (linkList.size() > 1) {
                        CollectionsKt.sortWith(linkList, new FileNameComparator(5));
                    }
                }
                // sorted is a new list; words keeps file order and later fills the scores map.
                List sorted = CollectionsKt.sortedWith(words, new FileNameComparator(4));
                HashMap prefixIndex = new HashMap();
                HashMap lengthIndex = new HashMap();
                // Buckets fill in sorted order and stop taking entries at their cap, so each
                // bucket holds the first qualifying words of that order.
                for (WordScore entry : (List<WordScore>) sorted) {
                    String word = entry.word;
                    if (!excluded.contains(word)) {
                        // Files the word under its first two characters, or the whole word when it
                        // has one character: "cat" goes under "ca", "a" under "a".
                        String prefix2 = StringsKt.take(word, 2);
                        Object bucket = prefixIndex.get(prefix2);
                        if (bucket == null) {
                            bucket = new ArrayList();
                            prefixIndex.put(prefix2, bucket);
                        }
                        int size = ((List) bucket).size();
                        Object lastBucket = null;
                        // A bucket that already holds 768 entries is swapped for null, so the add
                        // below is skipped.
                        if (size >= 768) {
                            bucket = null;
                        }
                        List twoCharList = (List) bucket;
                        if (twoCharList != null) {
                            twoCharList.add(entry);
                        }
                        // Longer words also go under their first character while that list holds
                        // fewer than 64 entries; the list is shared with one-letter words stored
                        // under the same key above.
                        if (word.length() > 1) {
                            String prefix1 = StringsKt.take(word, 1);
                            Object oneCharBucket = prefixIndex.get(prefix1);
                            if (oneCharBucket == null) {
                                oneCharBucket = new ArrayList();
                                prefixIndex.put(prefix1, oneCharBucket);
                            }
                            if (((List) oneCharBucket).size() >= 64) {
                                oneCharBucket = null;
                            }
                            List oneCharList = (List) oneCharBucket;
                            if (oneCharList != null) {
                                oneCharList.add(entry);
                            }
                        }
                        // lengthIndex keys join the length, "f" or "l", and the first or last
                        // character: "cat" goes under "3 f c" and "3 l t", with a cap of 192
                        // entries per key.
                        String firstKey = word.length() + " f " + StringsKt.first(word);
                        Object firstBucket = lengthIndex.get(firstKey);
                        if (firstBucket == null) {
                            firstBucket = new ArrayList();
                            lengthIndex.put(firstKey, firstBucket);
                        }
                        if (((List) firstBucket).size() >= 192) {
                            firstBucket = null;
                        }
                        List firstList = (List) firstBucket;
                        if (firstList != null) {
                            firstList.add(entry);
                        }
                        String lastKey = word.length() + " l " + StringsKt.last(word);
                        Object lastCandidate = lengthIndex.get(lastKey);
                        if (lastCandidate == null) {
                            lastCandidate = new ArrayList();
                            lengthIndex.put(lastKey, lastCandidate);
                        }
                        // lastBucket stays null from its declaration unless this list still has
                        // room, which matches the null swap used by the other buckets.
                        if (((List) lastCandidate).size() < 192) {
                            lastBucket = lastCandidate;
                        }
                        List lastList = (List) lastBucket;
                        if (lastList != null) {
                            lastList.add(entry);
                        }
                    }
                }
                // Index 9999 is the 10,000th entry of sorted; with fewer words, topScore becomes
                // Integer.MIN_VALUE.
                WordScore cutoffEntry = (WordScore) CollectionsKt.getOrNull(sorted, 9999);
                int topScore = cutoffEntry != null ? cutoffEntry.score : Integer.MIN_VALUE;
                // The map is presized from the word count, with a floor of 16. If a word appears
                // twice, the later score replaces the earlier one, and the word keeps its first
                // position.
                int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(words, 10));
                int initialCapacity = capacity < 16 ? 16 : capacity;
                LinkedHashMap scores = new LinkedHashMap(initialCapacity);
                for (WordScore entry : (ArrayList<WordScore>) words) {
                    scores.put(entry.word, entry.score);
                }
                index = new WordIndex(scores, prefixIndex, lengthIndex, links, topScore, excluded);
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    UpdateHelper.closeWithCause(stream, e);
                }
            }
            stream.close();
            return index;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decides whether text, from start, can be covered by one symbol from each successive list in
     * symbolsList, beginning at seqIndex. A symbol fits when it occurs in full at start, or when
     * its shorter first syllable does, and the rest of the text fits from the next list on. It
     * also fits when it is longer than the remaining text and begins with it. Example: "zhongg"
     * with [["zhong"], ["guo"]] matches "zhong", then the leftover "g" as the start of "guo",
     * giving true.
     */
    public static final boolean canSegment(String text, ArrayList symbolsList, HashMap indexMemo, int seqIndex, int start) {
        // Consuming all of the text succeeds even if lists remain; running out of lists with text
        // left fails.
        if (start == text.length()) {
            return true;
        }
        if (seqIndex == symbolsList.size()) {
            return false;
        }
        // one memo slot per (symbol index, text position) pair
        Integer valueOf = Integer.valueOf((text.length() + 1) * seqIndex + start);
        // The key stride is text length + 1: for a five-character text, seqIndex 2 at start 3
        // gives 6 * 2 + 3 = 15. The memo is valid only for one text and one symbolsList.
        Boolean cached = (Boolean) indexMemo.get(valueOf);
        if (cached != null) {
            return cached.booleanValue();
        }
        boolean z = true;
        Iterable symbols = (Iterable) symbolsList.get(seqIndex);
        // An empty symbol list fails at this position, and that result is still cached.
        if (!(symbols instanceof Collection) || !((Collection) symbols).isEmpty()) {
            Iterator it2 = symbols.iterator();
            while (true) {
                if (it2.hasNext()) {
                    String symbol2 = (String) it2.next();
                    String firstSyllableClean = ReadingUtils.firstSyllable(symbol2);
                    boolean canStartWith = false;
                    // Lets a symbol longer than the remaining text count as a match for unfinished
                    // input at the end, e.g. a remainder "gu" against "guo".
                    if (text.length() - start < symbol2.length()) {
                        String rest = text.substring(start);
                        Intrinsics.checkNotNullExpressionValue(rest, "substring(...)");
                        canStartWith = StringsKt.startsWith(symbol2, rest, false);
                    }
                    if (canStartWith || (text.startsWith(symbol2, start) && canSegment(text, symbolsList, indexMemo, seqIndex + 1, start + symbol2.length()))) {
                        break;
                    }
                    // Falls back to matching only the symbol's first syllable, when that is
                    // non-empty and shorter than the full symbol.
                    if (firstSyllableClean.length() > 0 && firstSyllableClean.length() < symbol2.length() && text.startsWith(firstSyllableClean, start) && canSegment(text, symbolsList, indexMemo, seqIndex + 1, start + firstSyllableClean.length())) {
                        break;
                    }
                } else {
                    z = false;
                    break;
                }
            }
        } else {
            z = false;
        }
        boolean result = z;
        // Both outcomes are cached. Every recursive call raises seqIndex, so no (seqIndex, start)
        // pair is computed again while the memo is shared.
        indexMemo.put(valueOf, Boolean.valueOf(result));
        return result;
    }

    /**
     * Skips spaces and commas, then reads an optional sign, digits and at most one '.', leaving
     * pos just after the number so the next call continues from there. From position 0 of "1.5.2"
     * it returns 1.5 with pos at the second dot. With no digits, as at the end of the line, the
     * text is empty or only a sign, and Float.parseFloat throws NumberFormatException.
     */
    public static final float parseNumber(IntRef pos, String line) {
        String substring;
        skipSeparators(pos, line);
        int startPos = pos.element;
        if (startPos < line.length() && (line.charAt(pos.element) == '-' || line.charAt(pos.element) == '+')) {
            pos.element++;
        }
        while (pos.element < line.length() && (Character.isDigit(line.charAt(pos.element)) || line.charAt(pos.element) == '.')) {
            // A dot is taken only if the text read so far has none, so a second dot ends the
            // number.
            if (line.charAt(pos.element) == '.') {
                substring = line.substring(startPos, pos.element);
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                if (StringsKt.contains(substring, '.', false)) {
                    break;
                }
            }
            pos.element++;
        }
        substring = line.substring(startPos, pos.element);
        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        return Float.parseFloat(substring);
    }

    /**
     * Only spaces and commas are skipped; tabs and other whitespace stop the scan.
     */
    public static final void skipSeparators(IntRef pos, String line) {
        while (pos.element < line.length() && (line.charAt(pos.element) == ' ' || line.charAt(pos.element) == ',')) {
            pos.element++;
        }
    }

    /**
     * Records a cursor into target for each character of fragment from a clamped start:
     * positions[0] is the length of matched, capped at the length of target, and positions[k] is
     * the cursor after fragment character from + k - 1. Each character skips any spaces or
     * underscores in target, then advances one step. Example: fragment "ab", start 0, matched "",
     * target "a_b" gives [0, 1, 3].
     */
    public static int[] computeEditDistances(String fragment, int start, String matched, String target) {
        // start is clamped into [0, fragment length], so the array gets at least one slot even for
        // an out-of-range start.
        int from = UpdateHelper.clampInt(start, 0, fragment.length());
        int[] positions = new int[fragment.length() - from + 1];
        int targetPos = matched.length();
        int targetLen = target.length();
        if (targetPos > targetLen) {
            targetPos = targetLen;
        }
        positions[0] = targetPos;
        int fragmentLen = fragment.length();
        for (int i = from; i < fragmentLen; i++) {
            // an apostrophe only advances when the target has one at the same place
            if (fragment.charAt(i) == '\'') {
                Character charAtOrNull = StringsKt.getOrNull(target, targetPos);
                if (charAtOrNull == null || charAtOrNull.charValue() != '\'') {
                    positions[i - from + 1] = targetPos;
                    continue;
                }
            }
            while (targetPos < target.length() && (target.charAt(targetPos) == ' ' || target.charAt(targetPos) == '_')) {
                targetPos++;
            }
            // The cursor is capped at the length of target, so extra fragment characters keep
            // reporting that length.
            targetPos++;
            int targetLen2 = target.length();
            if (targetPos > targetLen2) {
                targetPos = targetLen2;
            }
            positions[i - from + 1] = targetPos;
        }
        return positions;
    }

    /**
     * Sets array[fromIndex, toIndex) to null; there is no bounds check, so an index past the array
     * throws ArrayIndexOutOfBoundsException, and fromIndex >= toIndex changes nothing.
     */
    public static final void fillNull(Object[] array, int fromIndex, int toIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        for (; fromIndex < toIndex; fromIndex++) {
            array[fromIndex] = null;
        }
    }

    /**
     * Returns an immutable one-element set; changing it throws UnsupportedOperationException.
     */
    public static Set singletonSet(Object element) {
        Set singleton = Collections.singleton(element);
        Intrinsics.checkNotNullExpressionValue(singleton, "singleton(...)");
        return singleton;
    }

    /**
     * True for "voice" and "copyAll", for "switchSlot" only when the "slot" argument is "t9num",
     * and for "openPanel" only when the "panel" argument is "tools" or "emoji"; a null binding, a
     * null behavior or any other behavior gives false.
     */
    public static boolean isSpecialAction(KeyBinding binding) {
        String str2 = binding != null ? binding.behavior : null;
        if (str2 == null) {
            return false;
        }
        // Branches on the behavior's hash code first, then confirms with equals because distinct
        // strings can share a hash code.
        switch (str2.hashCode()) {
            case -347317422:
                if (!str2.equals("switchSlot")) {
                    return false;
                }
                return Intrinsics.areEqual(binding.args.get("slot"), "t9num");
            case 112386354:
                if (!str2.equals("voice")) {
                    return false;
                }
                break;
            case 953491948:
                if (!str2.equals("copyAll")) {
                    return false;
                }
                break;
            case 1531924954:
                return str2.equals("openPanel") && (Intrinsics.areEqual(binding.args.get("panel"), "tools") || Intrinsics.areEqual(binding.args.get("panel"), "emoji"));
            default:
                return false;
        }
        return true;
    }

    public static void startNamedThread(String name, C.a_2 supplier) {
        // Kotlin's thread helper starts the thread at once, as a non-daemon thread called name
        // that runs supplier; priority -1 leaves the default priority.
        ThreadsKt.thread(true, false, null, name, -1, supplier);
    }

    /**
     * Throws the exception held by a Result failure; any other value, including a success value,
     * returns normally.
     */
    public static final void throwIfFailed(Object obj) {
        try {
            if (obj instanceof Failure) {
                throw ((Failure) obj).exception;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The argument order is swapped: str becomes first and obj second, so pairOf(5, "k") gives
     * ("k", 5).
     */
    public static final Pair pairOf(Object obj, String str) {
        return new Pair(str, obj);
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...) to end a
        // method.
        throw (T) thrown;
    }
}
