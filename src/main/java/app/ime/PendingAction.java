/*
 * Deferred action whose kind picks its behaviour. Kind 0 treats the owner as a settings store and
 * persists the handwriting flag. Any other kind treats the owner as the Chinese input method and
 * flushes its pending input. The owner's type must match the kind, because each branch casts it.
 */
package app.ime;

import cn.mivirix.engine.Libime;
import app.ime.input.CandidateRow;
import app.ime.input.ZhInputMethod;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PendingAction implements C.a_2 {
    public final int kind;
    public final Object owner;
    public final boolean handwriting;

    public PendingAction(Object settingsStore, boolean handwriting, int kind) {
        this.kind = kind;
        this.owner = settingsStore;
        this.handwriting = handwriting;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                SettingsStore settings = (SettingsStore) this.owner;
                settings.prefs.edit().putBoolean("handwriting", this.handwriting).apply();
                return kotlin.Unit.INSTANCE;
            default:
        }
        ZhInputMethod ime = (ZhInputMethod) this.owner;
        Libime libime = ime.dict;
        if (libime == null) {
            // An uninitialised dictionary raises the uninitialised-property exception instead of
            // continuing with a null engine.
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        // Nothing happens when the engine holds no typed input, so an empty composition makes this
        // a no-op.
        if (Libime.nativeInput(libime.nativePtr).length() != 0) {
            CandidateRow row;
            if (this.handwriting) {
                row = (CandidateRow) CollectionsKt.firstOrNull(ime.candidates);
            } else {
                row = null;
            }
            // With handwriting on, the first candidate row is committed. Otherwise, or when no row
            // exists, T9 mode predicts from the commit text and other modes predict from the
            // selected preedit.
            if (row != null) {
                ime.selectCandidate(row, null);
            } else if (ime.t9Mode) {
                ZhInputMethod.predictInput(ime, ime.buildCommitText(), false, false, null, 12);
            } else {
                ZhInputMethod.predictInput(ime, ime.getSelectedPreedit(), false, false, null, 12);
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
