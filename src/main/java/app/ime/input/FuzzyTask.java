/*
 * Task that sets the engine's three fuzzy-matching options. Kind 0 passes the flags to the engine
 * and drops the cached spellingTable. Any other kind stores a kind 0 copy in deferredActions under
 * "fuzzy" and runs it at once unless the engine has failed.
 */
package app.ime.input;

import cn.mivirix.engine.Libime;


import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

public final class FuzzyTask implements C.a_2 {
    public final int kind;
    public final ZhInputMethod session;
    public final boolean enabled;
    public final boolean fuzzyPinyin;
    public final boolean fuzzyCorrection;

    public FuzzyTask(ZhInputMethod zhInputMethod, boolean z, boolean z2, boolean z3, int i) {
        this.kind = i;
        this.session = zhInputMethod;
        this.enabled = z;
        this.fuzzyPinyin = z2;
        this.fuzzyCorrection = z3;
    }

    @Override
    public final Object get() {
        int i = this.kind;
        boolean z = this.fuzzyCorrection;
        boolean z2 = this.fuzzyPinyin;
        boolean z3 = this.enabled;
        ZhInputMethod zhInputMethod = this.session;
        switch (i) {
            case 0:
                Libime libime = zhInputMethod.dict;
                if (libime != null) {
                    Libime.nativeSetFuzzy(libime.nativePtr, z3, z2, z);
                    zhInputMethod.spellingTable = null;
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            default:
                FuzzyTask fuzzyTask = new FuzzyTask(zhInputMethod, z3, z2, z, 0);
                // put replaces any earlier "fuzzy" entry, so the map holds only the latest
                // settings.
                zhInputMethod.deferredActions.put("fuzzy", fuzzyTask);
                // While engineFailed is set, the change is only recorded and not applied.
                if (!zhInputMethod.engineFailed) {
                    fuzzyTask.get();
                }
                return Unit.INSTANCE;
        }
    }
}
