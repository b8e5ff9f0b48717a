/*
 * JNI bindings to the native "zcengine" library, loaded when the class is first initialised.
 * nativeCreate takes the asset manager and several data directories and returns a long handle;
 * every other native takes that handle as ptr. The natives cover feeding input, moving the cursor,
 * querying and selecting candidates up to a limit, learning, saving and loading weights,
 * prediction from context words, scheme and fuzzy settings, and spelling repair. close passes
 * nativePtr to nativeDestroy only when it is nonzero and then zeroes it, so a second close does
 * nothing.
 */
package cn.mivirix.engine;

import android.content.res.AssetManager;

/** 输入引擎的 JNI 绑定；nativePtr 是原生实例的句柄，0 表示已释放。 */
public final class Libime implements AutoCloseable {
    public long nativePtr;

    static { System.loadLibrary("zcengine"); }

    public static final native int nativeAddDict(long ptr, AssetManager assets, String path);
    public static final native void nativeBackspace(long ptr);
    public static final native int[] nativeCandidateLengths(long ptr, int limit);
    public static final native boolean[] nativeCandidatePinned(long ptr, int limit);
    public static final native String[] nativeCandidateReadings(long ptr, int limit);
    public static final native float[] nativeCandidateWords(long ptr, int limit);
    public static final native String[] nativeCandidates(long ptr, int limit);
    public static final native void nativeClear(long ptr);
    public static final native long nativeCreate(AssetManager assets, String dataDir, String userDir, long t9Mode, long mmStrokeMode, String lightDataDir);
    public static final native int nativeCursor(long ptr);
    public static final native void nativeDestroy(long ptr);
    public static final native boolean nativeFullSyllables(long ptr);
    public static final native String nativeInput(long ptr);
    public static final native void nativeLearn(long ptr);
    public static final native void nativeLoadServerWeights(long ptr, String path);
    public static final native void nativeLoadWeights(long ptr, String path);
    public static final native String[] nativePredict(long ptr, String[] context, int topK);
    public static final native String nativePreedit(long ptr);
    public static final native int nativePreeditCursor(long ptr);
    public static final native String nativeRepairResult(long ptr);
    public static final native void nativeRepairTry(long ptr, String spelling);
    public static final native String[] nativeRepairVariants(long ptr);
    public static final native void nativeSaveWeights(long ptr, String path);
    public static final native boolean nativeSelect(long ptr, int index);
    public static final native int nativeSelectedLength(long ptr);
    public static final native String nativeSelectedReading(long ptr);
    public static final native String nativeSelectedText(long ptr);
    public static final native String[] nativeSelectedWords(long ptr);
    public static final native void nativeSetContext(long ptr, String[] words);
    public static final native void nativeSetCorrection(long ptr, String[] charStrings);
    public static final native void nativeSetCursor(long ptr, int offset);
    public static final native void nativeSetCursorFromPreedit(long ptr, int offset);
    public static final native void nativeSetFuzzy(long ptr, boolean sh, boolean ng, boolean legacy);
    public static final native void nativeSetOverrideOrder(long ptr, int[] order);
    public static final native void nativeSetScheme(long ptr, int scheme);
    public static final native void nativeSetServerDict(long ptr, int index);
    public static final native void nativeSetShuangpinTables(long ptr, String[] initial, String[] vowel, String[] tone);
    public static final native String[] nativeSharedPicks(long ptr);
    public static final native String[] nativeSpellingTable(long ptr);
    public static final native boolean nativeStrayLetters(long ptr);
    public static final native String nativeT9Preedit(long ptr, int offset);
    public static final native String[] nativeT9Readings(long ptr, int offset);
    public static final native void nativeType(long ptr, char digit, float[] key);
    public static final native void nativeUnlearn(long ptr);

    @Override
    public final void close() {
        // The field is read once, so the zero check and the destroy call see the same handle.
        long ptr = this.nativePtr;
        if (ptr != 0L) nativeDestroy(ptr);
        this.nativePtr = 0L;
    }
}
