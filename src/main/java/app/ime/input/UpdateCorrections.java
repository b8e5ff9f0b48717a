package app.ime.input;

import app.action.Touch;
import cn.mivirix.engine.Libime;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * Types one key into the engine on the worker: a letter with its touch point, or a T9 digit with
 * none. The context characters, when given, are passed first.
 */
public final class UpdateCorrections implements C.a_2 {
    public final String[] contextChars;
    public final ZhInputMethod session;
    public final Touch touch;
    public final char key;

    public UpdateCorrections(String[] contextChars, ZhInputMethod zhInputMethod, Touch touch, char key) {
        this.contextChars = contextChars;
        this.session = zhInputMethod;
        this.touch = touch;
        this.key = key;
    }

    @Override
    public final Object get() {
        ZhInputMethod zhInputMethod = this.session;
        Libime libime = zhInputMethod.dict;
        if (libime == null) {
            Intrinsics.throwUninitializedPropertyAccessException("libime");
            throw null;
        }
        if (this.contextChars != null) {
            Libime.nativeSetContext(libime.nativePtr, this.contextChars);
        }
        // A new key collapses the candidate page and drops fixed segments past the cursor.
        zhInputMethod.pageSize = zhInputMethod.candidateLimit;
        zhInputMethod.trimSelectedSegments(false);
        Libime.nativeType(libime.nativePtr, this.key, this.touch == null ? null : new float[]{this.touch.x, this.touch.y});
        zhInputMethod.updateCandidates();
        return Unit.INSTANCE;
    }
}
