/*
 * Task that loads shared weights from a file into the engine. Kind 0 records a kind 1 copy in
 * deferredActions under "sharedWeights" and runs it at once unless the engine has failed. Kind 1
 * passes the file's path to nativeLoadServerWeights.
 */
package app.ime.input;

import cn.mivirix.engine.Libime;


import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import java.io.File;

public final class SharedWeightsTask implements C.a_2 {
    public final int kind;
    public final ZhInputMethod session;
    /**
     * May be null, and kind 1 then passes an empty path to the engine.
     */
    public final File file;

    public SharedWeightsTask(ZhInputMethod zhInputMethod, File file, int i) {
        this.kind = i;
        this.session = zhInputMethod;
        this.file = file;
    }

    @Override
    public final Object get() {
        int i = this.kind;
        ZhInputMethod zhInputMethod = this.session;
        File file = this.file;
        switch (i) {
            case 0:
                SharedWeightsTask sharedWeightsTask = new SharedWeightsTask(zhInputMethod, file, 1);
                // The fixed key keeps only the latest file in deferredActions.
                zhInputMethod.deferredActions.put("sharedWeights", sharedWeightsTask);
                if (!zhInputMethod.engineFailed) {
                    sharedWeightsTask.get();
                }
                return Unit.INSTANCE;
            default:
                Libime libime = zhInputMethod.dict;
                if (libime == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                String path = file != null ? file.getPath() : null;
                if (path == null) {
                    path = "";
                }
                Libime.nativeLoadServerWeights(libime.nativePtr, path);
                return Unit.INSTANCE;
        }
    }
}
