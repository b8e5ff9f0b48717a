/*
 * Task bundling the session's key and maintenance actions, selected by kind: paging candidates,
 * finishing composition, committing, saving, undoing or resetting learned weights, removing a
 * stroke, backspace, clearing input, refreshing candidates, space, and inserting a separator. Most
 * cases work on the engine through session.dict and then call updateCandidates. Actions that must
 * edit the text field when the engine input is empty are posted as DeferredTask through
 * mainHandler. Every engine access throws if dict is still null.
 */
package app.ime.input;

import cn.mivirix.engine.Libime;


import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;

public final class KeyActionTask implements C.a_2 {
    /**
     * Chooses the action in get(); values 0 to 12 each have their own case, and any other value
     * inserts the separator.
     */
    public final int kind;
    public final ZhInputMethod session;

    public KeyActionTask(ZhInputMethod zhInputMethod, int i) {
        this.kind = i;
        this.session = zhInputMethod;
    }

    @Override
    public final Object get() {
        int i = this.kind;
        ZhInputMethod zhInputMethod = this.session;
        switch (i) {
            case 0:
                Libime libime = zhInputMethod.dict;
                if (libime == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                if (Libime.nativeInput(libime.nativePtr).length() != 0) {
                    // Kind 0 grows the page by one candidateLimit, and taking the max first lifts
                    // a smaller pageSize up to the limit. E.g. pageSize 10 with limit 20 gives 40,
                    // and pageSize 40 gives 60.
                    zhInputMethod.pageSize = Math.max(zhInputMethod.pageSize, zhInputMethod.candidateLimit) + zhInputMethod.candidateLimit;
                    zhInputMethod.updateCandidates();
                }
                return Unit.INSTANCE;
            case 1:
                // Kind 1 finishes composition directly, without posting to mainHandler as kind 2
                // does.
                zhInputMethod.textContext.finishComposing();
                return Unit.INSTANCE;
            case 2:
                Libime libime2 = zhInputMethod.dict;
                if (libime2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                // Kind 2 commits what is composed: T9 uses buildCommitText and other modes use the
                // selected preedit. With no input it only finishes composition through
                // DeferredTask kind 4.
                if (Libime.nativeInput(libime2.nativePtr).length() > 0) {
                    ZhInputMethod.predictInput(zhInputMethod, zhInputMethod.t9Mode ? zhInputMethod.buildCommitText() : zhInputMethod.getSelectedPreedit(), false, false, null, 12);
                } else {
                    zhInputMethod.mainHandler.post(new DeferredTask(zhInputMethod, 4));
                }
                return Unit.INSTANCE;
            case 3:
                // Kind 3 saves weights only while learning is marked in progress, and it clears
                // the flag first.
                if (zhInputMethod.learningInProgress) {
                    zhInputMethod.learningInProgress = false;
                    Libime libime3 = zhInputMethod.dict;
                    if (libime3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("libime");
                        throw null;
                    }
                    String path = zhInputMethod.learningFile.getPath();
                    Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
                    // The path comes from learningFile, the same file that kind 5 saves to and
                    // kind 12 resets.
                    Libime.nativeSaveWeights(libime3.nativePtr, path);
                }
                return Unit.INSTANCE;
            case 4:
                // Kind 4 removes the last stroke. The scheduled composingTask is removed first, so
                // a pending run does not fire against the shortened list.
                zhInputMethod.workerHandler.removeCallbacks(zhInputMethod.composingTask);
                ArrayList arrayList = zhInputMethod.strokes;
                if (arrayList.isEmpty()) {
                    // With no strokes left, the key acts on the text field and deletes one
                    // character before the cursor.
                    zhInputMethod.mainHandler.post(new DeferredTask(zhInputMethod, 3));
                } else {
                    arrayList.remove(CollectionsKt.getLastIndex(arrayList));
                    // Cached candidates are dropped because they were built from the longer stroke
                    // list; recognition runs again only if strokes remain.
                    zhInputMethod.storedCandidates = null;
                    if (!arrayList.isEmpty()) {
                        zhInputMethod.recognizeStrokes();
                    }
                }
                ZhInputMethod.refresh(zhInputMethod, 0, 3);
                return Unit.INSTANCE;
            case 5:
                Libime libime4 = zhInputMethod.dict;
                if (libime4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                // Kind 5 undoes the last learning step and saves the weights at once, whatever
                // learningInProgress holds.
                Libime.nativeUnlearn(libime4.nativePtr);
                zhInputMethod.learningInProgress = false;
                Libime libime5 = zhInputMethod.dict;
                if (libime5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                String path2 = zhInputMethod.learningFile.getPath();
                Intrinsics.checkNotNullExpressionValue(path2, "getPath(...)");
                Libime.nativeSaveWeights(libime5.nativePtr, path2);
                return Unit.INSTANCE;
            case 6:
                // Kinds 6 and 9 do the same thing: they empty lastCandidates and then rebuild the
                // candidates.
                zhInputMethod.lastCandidates = EmptyList.INSTANCE;
                zhInputMethod.updateCandidates();
                return Unit.INSTANCE;
            case 7:
                Libime libime6 = zhInputMethod.dict;
                if (libime6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                if (Libime.nativeInput(libime6.nativePtr).length() > 0) {
                    // Kind 7 is backspace; the page size first resets to a single candidateLimit.
                    zhInputMethod.pageSize = zhInputMethod.candidateLimit;
                    Libime libime7 = zhInputMethod.dict;
                    if (libime7 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("libime");
                        throw null;
                    }
                    // A cursor at position 0 is first moved to the end of the input, so the
                    // deletion acts on the end.
                    if (Libime.nativeCursor(libime7.nativePtr) == 0) {
                        Libime libime8 = zhInputMethod.dict;
                        if (libime8 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("libime");
                            throw null;
                        }
                        Libime.nativeSetCursor(libime8.nativePtr, Libime.nativeInput(libime8.nativePtr).length());
                    }
                    ArrayList arrayList2 = zhInputMethod.learnedLine;
                    // With the cursor at the end, backspace drops the last selected segment instead of a letter.
                    removeSegment:
                    {
                        if (!arrayList2.isEmpty()) {
                            Libime libime9 = zhInputMethod.dict;
                            if (libime9 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("libime");
                                throw null;
                            }
                            if (Libime.nativeCursor(libime9.nativePtr) == Libime.nativeInput(libime9.nativePtr).length()) {
                                // In this path only learnedLine shrinks by one entry; the engine
                                // input is left unchanged.
                                arrayList2.remove(CollectionsKt.getLastIndex(arrayList2));
                                break removeSegment;
                            }
                        }
                        // Otherwise trimSelectedSegments(true) runs before the engine's backspace.
                        zhInputMethod.trimSelectedSegments(true);
                        Libime libime10 = zhInputMethod.dict;
                        if (libime10 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("libime");
                            throw null;
                        }
                        Libime.nativeBackspace(libime10.nativePtr);
                    }
                    zhInputMethod.updateCandidates();
                } else {
                    // With no input, backspace goes to the text field as a one-character delete.
                    zhInputMethod.mainHandler.post(new DeferredTask(zhInputMethod, 2));
                }
                return Unit.INSTANCE;
            case 8:
                // Kind 8 clears everything: the pending composingTask, strokes, stored candidates
                // and engine input, then refreshes with no candidates.
                zhInputMethod.workerHandler.removeCallbacks(zhInputMethod.composingTask);
                zhInputMethod.strokes.clear();
                zhInputMethod.storedCandidates = null;
                Libime libime11 = zhInputMethod.dict;
                if (libime11 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                Libime.nativeClear(libime11.nativePtr);
                zhInputMethod.lastCandidates = EmptyList.INSTANCE;
                zhInputMethod.updateCandidates();
                return Unit.INSTANCE;
            case 9:
                zhInputMethod.lastCandidates = EmptyList.INSTANCE;
                zhInputMethod.updateCandidates();
                return Unit.INSTANCE;
            case 10:
                zhInputMethod.textContext.commitText(" ");
                return Unit.INSTANCE;
            case 11:
                Libime libime12 = zhInputMethod.dict;
                if (libime12 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                // Kind 11 commits a space through DeferredTask when the input is empty; otherwise
                // it selects the first candidate, if there is one, with no replacement text.
                if (Libime.nativeInput(libime12.nativePtr).length() == 0) {
                    zhInputMethod.mainHandler.post(new DeferredTask(zhInputMethod, 1));
                } else {
                    CandidateRow candidateRow = (CandidateRow) CollectionsKt.firstOrNull(zhInputMethod.candidates);
                    if (candidateRow != null) {
                        zhInputMethod.selectCandidate(candidateRow, null);
                    }
                }
                return Unit.INSTANCE;
            case 12:
                // Kind 12 resets learning: it deletes the weights file and the file at that path
                // plus ".bad", then loads weights from the same path.
                zhInputMethod.learningInProgress = false;
                File file = zhInputMethod.learningFile;
                file.delete();
                new File(file.getPath() + ".bad").delete();
                Libime libime13 = zhInputMethod.dict;
                if (libime13 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                String path3 = file.getPath();
                Intrinsics.checkNotNullExpressionValue(path3, "getPath(...)");
                Libime.nativeLoadWeights(libime13.nativePtr, path3);
                return Unit.INSTANCE;
            default:
                Libime libime14 = zhInputMethod.dict;
                if (libime14 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                if (Libime.nativeInput(libime14.nativePtr).length() > 0) {
                    Libime libime15 = zhInputMethod.dict;
                    if (libime15 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("libime");
                        throw null;
                    }
                    // The default case types an apostrophe into non-empty input as a syllable
                    // separator and then refreshes the candidates.
                    Libime.nativeType(libime15.nativePtr, '\'', null);
                    zhInputMethod.updateCandidates();
                }
                return Unit.INSTANCE;
        }
    }
}
