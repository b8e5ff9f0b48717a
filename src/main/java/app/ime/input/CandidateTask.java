/*
 * Task that applies a candidate picked from the session's candidate history, found by group key
 * and index. While the engine holds input it selects that candidate, optionally with replacement
 * text. With empty input it feeds the text to predictInput instead.
 */
package app.ime.input;

import cn.mivirix.engine.Libime;


import kotlin.jvm.internal.Intrinsics;


import kotlin.Unit;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class CandidateTask implements C.a_2 {
    public final int group;
    public final int index;
    public final ZhInputMethod session;
    public final String text;

    public CandidateTask(int i, int i2, String str, ZhInputMethod zhInputMethod) {
        this.session = zhInputMethod;
        this.group = i;
        this.index = i2;
        this.text = str;
    }

    @Override
    public final Object get() {
        CandidateRow candidateRow;
        ZhInputMethod zhInputMethod = this.session;
        List list2 = (List) zhInputMethod.candidateHistory.get(Integer.valueOf(this.group));
        // A missing group or an out-of-range index ends the task with no change, because getOrNull
        // returns null for both.
        if (list2 != null && (candidateRow = (CandidateRow) CollectionsKt.getOrNull(list2, this.index)) != null) {
            Libime libime = zhInputMethod.dict;
            if (libime == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            String str = this.text;
            if (Libime.nativeInput(libime.nativePtr).length() > 0) {
                zhInputMethod.selectCandidate(candidateRow, str);
            } else {
                // With no override text, the row's own text is what predictInput receives.
                if (str == null) {
                    str = candidateRow.text;
                }
                ZhInputMethod.predictInput(zhInputMethod, str, false, false, null, 14);
            }
        }
        return Unit.INSTANCE;
    }
}
