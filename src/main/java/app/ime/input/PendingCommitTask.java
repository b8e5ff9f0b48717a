/*
 * Task that starts a new stroke for the session, provided the captured token still equals the
 * session's epoch. It first flushes the earlier state: any engine input is cleared and is either
 * turned back into single-touch strokes or posted as committed text. The top stored candidate is
 * also committed. Then the candidate caches are emptied, the new stroke is added, a refresh runs,
 * and composingTask is rescheduled from the stroke's time.
 */
package app.ime.input;

import app.action.Stroke;
import app.action.Touch;

import cn.mivirix.engine.Libime;


import kotlin.jvm.internal.Intrinsics;

import app.dict.WordListKt;
import kotlin.collections.EmptyList;

import kotlin.Unit;

import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class PendingCommitTask implements C.a_2 {
    /**
     * Touches that can rebuild the engine input as strokes, one per preedit character.
     */
    public final List candidates;
    public final Stroke commitItem;
    public final int token;
    public final long time;
    public final InputSettings settings;
    public final ZhInputMethod session;

    public PendingCommitTask(int i, ZhInputMethod zhInputMethod, List list, Stroke stroke, long j, InputSettings inputSettings) {
        this.token = i;
        this.session = zhInputMethod;
        this.candidates = list;
        this.commitItem = stroke;
        this.time = j;
        this.settings = inputSettings;
    }

    @Override
    public final Object get() {
        int i = this.token;
        ZhInputMethod zhInputMethod = this.session;
        List list = this.candidates;
        Stroke stroke = this.commitItem;
        long j = this.time;
        InputSettings inputSettings = this.settings;
        if (i == zhInputMethod.epoch) {
            // The pending composingTask is removed here so that it is scheduled again from this
            // stroke's time at the end.
            zhInputMethod.workerHandler.removeCallbacks(zhInputMethod.composingTask);
            Libime libime = zhInputMethod.dict;
            if (libime == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libime");
                throw null;
            }
            if (Libime.nativeInput(libime.nativePtr).length() > 0) {
                String selectedPreedit = zhInputMethod.getSelectedPreedit();
                Libime libime2 = zhInputMethod.dict;
                if (libime2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                Libime.nativeClear(libime2.nativePtr);
                // The touches replace the input only when their count equals the length of the
                // selected preedit; e.g. a 3-character preedit with 3 touches gives 3 strokes.
                // Otherwise the preedit is committed as text.
                if (!list.isEmpty() && selectedPreedit.length() == list.size()) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        zhInputMethod.strokes.add(new Stroke(WordListKt.listOfOne((Touch) it.next())));
                    }
                } else {
                    zhInputMethod.mainHandler.post(new PostTextTask(i, 1, selectedPreedit, zhInputMethod));
                }
            }
            Object storedCandidates = zhInputMethod.storedCandidates;
            // A stored top candidate is committed through mainHandler, and strokes are cleared
            // first so the new stroke starts a fresh list.
            if (storedCandidates != null) {
                CandidateRow candidateRow = (CandidateRow) CollectionsKt.firstOrNull((List) storedCandidates);
                if (candidateRow != null) {
                    String str = candidateRow.text;
                    zhInputMethod.workerHandler.removeCallbacks(zhInputMethod.composingTask);
                    zhInputMethod.strokes.clear();
                    zhInputMethod.storedCandidates = null;
                    zhInputMethod.mainHandler.post(new PostTextTask(i, 0, str, zhInputMethod));
                }
            }
            zhInputMethod.lastCandidates = EmptyList.INSTANCE;
            zhInputMethod.storedCandidates = null;
            zhInputMethod.strokes.add(stroke);
            zhInputMethod.lastUpdateTime = j;
            ZhInputMethod.refresh(zhInputMethod, i, 1);
            // composingTask is scheduled windowMillis after the stroke time, and each new stroke
            // removes it and moves it.
            zhInputMethod.workerHandler.postAtTime(zhInputMethod.composingTask, j + inputSettings.windowMillis);
        }
        return Unit.INSTANCE;
    }
}
