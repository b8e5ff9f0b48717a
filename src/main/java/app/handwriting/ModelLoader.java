/*
 * Loads a model from the directory that modelDirProvider returns, reading a dictionary file and
 * opening a native handle, and keeps the result in cachedModel. loadModel reuses the cached model
 * while the provider's directory stays the same and releases it when the directory changes. A
 * directory whose load failed is remembered and not retried. describeLoadError turns that
 * remembered failure into a message, but only while the provider still returns that directory.
 * Load times and errors go out through timingCallback and errorCallback.
 */
package app.handwriting;


import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import app.bridge.ValueMapper;

import android.os.SystemClock;
import android.util.Log;

import cn.mivirix.handwriting.Native;

import app.ime.DeferredTask;

import app.dict.WordListKt;

import java.io.File;
import java.util.ArrayList;


import keyboard.EngineStatusCallback;

import kotlin.Pair;
import kotlin.Result.Failure;
import kotlin.text.Charsets;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;

public final class ModelLoader {
    public volatile WordFile cachedModel;
    /**
     * modelDir and loadError are written only on a failed load, and together they mark that
     * directory as failed; nothing in this class clears them.
     */
    public volatile File modelDir;
    public volatile Throwable loadError;
    public volatile Pair loadResult;
    /**
     * errorCallback is volatile and not final, so another thread may replace it; it starts as a
     * ValueMapper built with 6.
     */
    public volatile Function1 errorCallback;
    public final Function2 timingCallback;
    public final DeferredTask modelDirProvider;

    public ModelLoader(DeferredTask modelDirProvider, EngineStatusCallback backendCallback) {
        this.modelDirProvider = modelDirProvider;
        this.timingCallback = backendCallback;
        errorCallback = new ValueMapper(6);
    }

    /**
     * Returns null when nothing has failed or when the provider now gives a different directory.
     * For example, a failure recorded for directory A is reported while the provider returns A and
     * is hidden once it returns B. OutOfMemoryError gets its own message, and every other
     * throwable shares a second one.
     */
    public final String describeLoadError() {
        Throwable error = loadError;
        if (error != null) {
            File dir = (File) modelDirProvider.get();
            if (dir == null || !dir.equals(modelDir)) {
                error = null;
            }
            if (error != null) {
                return error instanceof OutOfMemoryError
                        ? "内存不够，手写模型没加载上：关掉几个应用再试"
                        : "手写模型加载不了，去设置里重新下载";
            }
        }
        return null;
    }

    public final WordFile loadModel() {
        File dir = (File) modelDirProvider.get();
        if (dir == null) {
            return null;
        }
        WordFile cached = cachedModel;
        // A cached model counts only if its file equals the current directory.
        if (cached != null && cached.file.equals(dir)) {
            return cached;
        }
        // Any cached model for another directory is released before a new load, so this field
        // never holds two open handles at once.
        releaseModel();
        // A directory that already failed is not tried again; this keeps returning null until the
        // provider supplies a different directory.
        if (dir.equals(modelDir)) {
            return null;
        }
        long startTime = SystemClock.uptimeMillis();
        Object load;
        // Throwable is caught, not just Exception, so an OutOfMemoryError during reading or
        // opening becomes a failure result that describeLoadError can name.
        try {
            // Dictionary: a blank entry first, the file's lines, then a space entry last
            ArrayList entries = (ArrayList) CollectionsKt.plus(CollectionsKt.plus(WordListKt.listOfOne(""), FilesKt.readLines(new File(dir, "ppocrv5_dict.txt"), Charsets.UTF_8)), " ");
            String detPath = new File(dir, "ch_PP-OCRv5_rec_mobile.onnx").getPath();
            Intrinsics.checkNotNullExpressionValue(detPath, "getPath(...)");
            long detHandle = Native.open(detPath, 2);
            load = new WordFile(dir, detHandle, entries);
        } catch (Throwable error) {
            load = new Failure(error);
        }
        boolean succeeded = !(load instanceof Failure);
        // On success, the elapsed uptime in milliseconds goes to timingCallback with a null error.
        if (succeeded) {
            cachedModel = (WordFile) load;
            timingCallback.invoke(SystemClock.uptimeMillis() - startTime, null);
        }
        Throwable error = p.d_2.a(load);
        // On failure, the error is logged and recorded together with its directory, the timing is
        // reported with the error, and errorCallback receives it.
        if (error != null) {
            Log.e("Handwriting", "model load failed", error);
            loadError = error;
            modelDir = dir;
            timingCallback.invoke(SystemClock.uptimeMillis() - startTime, error);
            errorCallback.invoke(error);
        }
        if (succeeded) {
            return (WordFile) load;
        }
        return null;
    }

    public final void releaseModel() {
        // The read of cachedModel, the native close and the reset to null all happen under this
        // object's lock, so concurrent releaseModel calls close a given entry only once.
        synchronized (this) {
            WordFile cached = cachedModel;
            if (cached != null) {
                Native.close(cached.timestamp);
            }
            cachedModel = null;
        }
    }
}
