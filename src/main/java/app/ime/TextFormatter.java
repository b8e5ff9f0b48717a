/*
 * Bundles many small one-argument functions in one class. The kind given at construction picks a
 * case in apply, which casts its argument to that case's type. Most cases format values into text:
 * numbered items, hex bytes, tab-separated records, stack-trace frames and hash listings. Others
 * build the Libime engine from assets, save or remove phrases in PhraseHistory, or look up emojis,
 * and several only check for null and return Unit. Case 3 nests a kind-4 formatter. Any throwable,
 * checked or not, leaves apply unwrapped.
 */
package app.ime;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.view.View;
import android.view.ViewParent;

import actions.KeyPress;
import app.crypto.PackManager;
import app.crypto.UpdateUtils;
import app.emoji.CandidateBarView;
import app.io.UpdateHelper;
import cn.mivirix.engine.Libime;
import cn.mivirix.ime.MiviRixImeService;
import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.collections.IndexedValue;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import kotlin.collections.EmptySet;
import kotlin.collections.CollectionsKt;

public final class TextFormatter implements C.l_2 {
    /**
     * Selects the case apply runs; any value without its own case falls to the default branch.
     */
    public final int kind;

    public TextFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object it) {
        try {
            switch (this.kind) {
                case 0: {
                    Pair candidate = (Pair) it;
                    Intrinsics.checkNotNullParameter(candidate, "<destruct>");
                    String component1 = (String) candidate.getFirst();
                    // A null first element becomes the default label: (null, "abc") gives
                    // "默认:abc".
                    return (component1 == null ? "默认" : component1) + ":" + ((String) candidate.getSecond());
                }
                case 27: {
                    IndexedValue indexedValue = (IndexedValue) it;
                    Intrinsics.checkNotNullParameter(indexedValue, "<destruct>");
                    String str = (String) indexedValue.getValue();
                    // Numbering starts at 1, so index 0 holding "hi" gives "1. hi".
                    return (indexedValue.getIndex() + 1) + ". " + str;
                }
                // Cases 26, 23, 22, 19, 17, 11, 10 and 5 only reject a null argument and return
                // Unit.
                case 26: {
                    String it2 = (String) it;
                    Intrinsics.checkNotNullParameter(it2, "it");
                    return Unit.INSTANCE;
                }
                case 25: {
                    ((Integer) it).intValue();
                    // The constant is read and discarded; the case returns Unit whatever the
                    // integer is.
                    int flag = CandidateBarView.DEFAULT_SIZE;
                    return Unit.INSTANCE;
                }
                case 24: {
                    View it3 = (View) it;
                    Intrinsics.checkNotNullParameter(it3, "it");
                    ViewParent parent = it3.getParent();
                    // Returns null when the parent is missing or is a ViewParent that is not
                    // itself a View.
                    return parent instanceof View ? (View) parent : null;
                }
                case 23: {
                    String it4 = (String) it;
                    Intrinsics.checkNotNullParameter(it4, "it");
                    return Unit.INSTANCE;
                }
                case 22: {
                    Map txt = (Map) it;
                    Intrinsics.checkNotNullParameter(txt, "it");
                    return Unit.INSTANCE;
                }
                case 21: {
                    KeyPress it5 = (KeyPress) it;
                    Intrinsics.checkNotNullParameter(it5, "it");
                    // Turns the key's character into a one-character string.
                    return String.valueOf(it5.character);
                }
                case 20: {
                    String it6 = (String) it;
                    Intrinsics.checkNotNullParameter(it6, "it");
                    // Returns the empty set for any non-null string.
                    return EmptySet.INSTANCE;
                }
                case 19: {
                    app.action.Result result = (app.action.Result) it;
                    Intrinsics.checkNotNullParameter(result, "it");
                    return Unit.INSTANCE;
                }
                case 18: {
                    AssetManager assetManager = (AssetManager) it;
                    Intrinsics.checkNotNullParameter(assetManager, "it");
                    Libime libime = new Libime();
                    // The language model is opened as an asset file descriptor so native code can
                    // read it in place through its offset and length.
                    AssetFileDescriptor descriptor = assetManager.openFd("libime".concat("/zh_CN.lm"));
                    long nativeCreate;
                    try {
                        // The model is passed as a /proc/self/fd path with start offset and
                        // length, while the dictionary and prediction files are passed as asset
                        // names.
                        nativeCreate = Libime.nativeCreate(assetManager, "libime".concat("/sc.dict"),
                                "/proc/self/fd/" + descriptor.getParcelFileDescriptor().getFd(),
                                descriptor.getStartOffset(), descriptor.getLength(),
                                "libime".concat("/zh_CN.lm.predict"));
                    } catch (Throwable e) {
                        try {
                            throw e;
                        } finally {
                            // On failure the descriptor goes to UpdateHelper.closeWithCause
                            // together with the exception, and the exception is then rethrown.
                            UpdateHelper.closeWithCause(descriptor, e);
                        }
                    }
                    // Closing here follows nativeCreate, so native code must have read or reopened
                    // the fd path before it returns.
                    descriptor.close();
                    // nativePtr is set only after creation succeeds, so a failed build never
                    // yields a Libime.
                    libime.nativePtr = nativeCreate;
                    return libime;
                }
                case 17: {
                    app.action.Result result = (app.action.Result) it;
                    Intrinsics.checkNotNullParameter(result, "it");
                    return Unit.INSTANCE;
                }
                case 16: {
                    Object[] objArr = new Object[1];
                    Byte b = (Byte) it;
                    objArr[0] = b;
                    b.byteValue();
                    // Formats a byte as two lowercase hex digits: 10 gives "0a" and -1 gives "ff".
                    // Cases 12 and 1 do the same.
                    return String.format("%02x", Arrays.copyOf(objArr, 1));
                }
                case 15: {
                    File it7 = (File) it;
                    Object types = PackManager.packTypeVersions;
                    Intrinsics.checkNotNull(it7);
                    // Produces a checksum line in sha256sum layout: the hash, two spaces, the file
                    // name and a newline.
                    return UpdateUtils.hashFileSha256(it7) + "  " + it7.getName() + "\n";
                }
                case 14: {
                    Map.Entry entry = (Map.Entry) it;
                    Intrinsics.checkNotNullParameter(entry, "<destruct>");
                    Pair candidate2 = (Pair) entry.getKey();
                    int count = ((Number) entry.getValue()).intValue();
                    Object b2 = candidate2.getFirst();
                    Object word = candidate2.getSecond();
                    // Turns an entry such as (("ni", "你"), 3) into "ni\t你\t3\n".
                    return b2 + "\t" + word + "\t" + count + "\n";
                }
                case 13: {
                    Pair candidate3 = (Pair) it;
                    Intrinsics.checkNotNullParameter(candidate3, "<destruct>");
                    String b3 = (String) candidate3.getFirst();
                    String word2 = (String) candidate3.getSecond();
                    // Uses the same layout as case 14 with a fixed count of 1.
                    return b3 + "\t" + word2 + "\t1\n";
                }
                case 12: {
                    Object[] objArr2 = new Object[1];
                    Byte b2 = (Byte) it;
                    objArr2[0] = b2;
                    b2.byteValue();
                    return String.format("%02x", Arrays.copyOf(objArr2, 1));
                }
                case 11: {
                    ((Integer) it).intValue();
                    return Unit.INSTANCE;
                }
                case 10: {
                    Throwable e = (Throwable) it;
                    Set set = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(e, "it");
                    return Unit.INSTANCE;
                }
                case 9: {
                    String word3 = (String) it;
                    Set paths = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(word3, "text");

                    Object obj = Unit.INSTANCE;
                    try {
                        // Empty, over-long or list-full texts make put throw; the throwable is
                        // caught into a Result.Failure instead of propagating.
                        PhraseHistory.INSTANCE.put(word3);
                    } catch (Throwable e2) {
                        obj = new Result.Failure(e2);
                    }
                    Throwable exception = p.d_2.a(obj);
                    // Returns a message string, or null when put succeeded.
                    return exception != null ? exception.getMessage() : null;
                }
                case 8: {
                    String text = (String) it;
                    Set paths = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(text, "text");
                    // Removing a phrase that is not saved is a no-op.
                    PhraseHistory.INSTANCE.remove(text);
                    return Unit.INSTANCE;
                }
                case 7: {
                    String word4 = (String) it;
                    Set paths = MiviRixImeService.routePaths;
                    Intrinsics.checkNotNullParameter(word4, "word");
                    Object keywordMap = EmojiKeywords.keywordMap;
                    // Locale.ROOT keeps lowercasing, and so the lookup key, the same on every
                    // device locale.
                    String lowerCase = word4.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");

                    List emojis = (List) ((Map) keywordMap).get(lowerCase);
                    // At most the first three emojis are returned, and an unknown word gives an
                    // empty list.
                    return emojis != null ? CollectionsKt.take(emojis, 3) : EmptyList.INSTANCE;
                }
                case 6: {
                    WordEntry it8 = (WordEntry) it;
                    Intrinsics.checkNotNullParameter(it8, "it");
                    // Writes one tab-separated line: day, zh, py, known as 1 or 0, gloss and lang.
                    return it8.day + "\t" + it8.zh + "\t" + it8.py + "\t" + (it8.known ? 1 : 0) + "\t" + it8.gloss + "\t" + it8.lang + "\n";
                }
                case 5: {
                    String error = (String) it;
                    Intrinsics.checkNotNullParameter(error, "it");
                    return Unit.INSTANCE;
                }
                case 4: {
                    String w = (String) it;
                    Intrinsics.checkNotNullParameter(w, "it");
                    return "\t" + w + "\n";
                }
                case 3: {
                    Stall s = (Stall) it;
                    Intrinsics.checkNotNullParameter(s, "s");
                    // A limit of -1 means every frame is kept; each frame becomes a tab-indented
                    // line through kind 4, joined with no separator.
                    String joinToString = CollectionsKt.joinToString(s.frames, "", "", "", -1, "...", new TextFormatter(4));
                    // The header line holds timestamp, duration and version, and the frame lines
                    // follow it.
                    return s.timestamp + "\t" + s.durationMillis + "\t" + s.version + "\n" + joinToString;
                }
                case 2: {
                    String frame = (String) it;
                    Intrinsics.checkNotNullParameter(frame, "it");
                    // Prefixes a frame in stack-trace style, for example "\n    at Foo.bar".
                    return "\n    at ".concat(frame);
                }
                case 1: {
                    Object[] objArr1 = new Object[1];
                    Byte b1 = (Byte) it;
                    objArr1[0] = b1;
                    b1.byteValue();
                    return String.format("%02x", Arrays.copyOf(objArr1, 1));
                }
                default: {
                    Pair it2 = (Pair) it;
                    Intrinsics.checkNotNullParameter(it2, "<destruct>");
                    String candidate4 = (String) it2.getFirst();
                    String b4 = (String) it2.getSecond();
                    // Renders a pair as a bullet line with the second value indented on the next
                    // line.
                    return "· " + candidate4 + "\n  " + b4;
                }
            }
        } catch (Throwable _th) {
            // Checked exceptions such as IOException from openFd or hashing leave apply unchanged,
            // even though apply declares none.
            throw sneakyThrow(_th);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so it cannot fail; the original throwable is thrown, and the
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
