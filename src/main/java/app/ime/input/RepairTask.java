/*
 * Task that tries a list of variants against the engine one at a time. It posts itself again to
 * the worker for each next index, so every try runs as a separate task. After the last variant it
 * stores the input snapshot, reads the engine's repair result into pendingWord, and refreshes
 * candidates when a result exists.
 */
package app.ime.input;

import cn.mivirix.engine.Libime;


import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

public final class RepairTask implements C.a_2 {
    public final String input;
    public final int index;
    public final ZhInputMethod session;
    public final String[] variants;

    public RepairTask(ZhInputMethod zhInputMethod, String str, int i, String[] strArr) {
        this.session = zhInputMethod;
        this.input = str;
        this.index = i;
        this.variants = strArr;
    }

    @Override
    public final Object get() {
        ZhInputMethod zhInputMethod = this.session;
        Libime libime = zhInputMethod.dict;
        if (libime == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        String input = Libime.nativeInput(libime.nativePtr);
        String str = this.input;
        // Stop silently once the input has changed since the repair started.
        if (Intrinsics.areEqual(input, str)) {
            String[] strArr = this.variants;
            int i = this.index;
            // index runs from 0 to variants.length; e.g. 3 variants give tries at 0, 1 and 2 and
            // the result step at index 3, and an empty array goes straight to the result step.
            if (i < strArr.length) {
                Libime libime3 = zhInputMethod.dict;
                if (libime3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                String str2 = strArr[i];
                Intrinsics.checkNotNullParameter(str2, "variant");
                Libime.nativeRepairTry(libime3.nativePtr, str2);
                zhInputMethod.postToWorker(new RepairTask(zhInputMethod, str, i + 1, strArr));
            } else {
                // lastInputSnapshot is set to the input the tries were made against.
                zhInputMethod.lastInputSnapshot = str;
                Libime libime2 = zhInputMethod.dict;
                if (libime2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                String repairResult = Libime.nativeRepairResult(libime2.nativePtr);
                zhInputMethod.pendingWord = repairResult;
                // A null result is still stored in pendingWord and replaces any earlier word, but
                // no refresh runs.
                if (repairResult != null) {
                    zhInputMethod.updateCandidates();
                }
            }
        }
        return Unit.INSTANCE;
    }
}
