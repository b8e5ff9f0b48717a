/*
 * Task that moves the engine's cursor and then refreshes candidates; it does nothing while the
 * engine input is empty. Kind 0 shifts the cursor by a relative offset. Any other kind treats the
 * offset as a position in the displayed preedit and maps it back to an input position. With t9Mode
 * and useFullPreedit both set, that mapping uses the per-position offsets from
 * computeEditDistances; otherwise the engine maps the preedit offset itself.
 */
package app.ime.input;

import cn.mivirix.engine.Libime;


import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;

import app.dict.WordListKt;

import kotlin.Unit;

import java.util.Iterator;

public final class CursorTask implements C.a_2 {
    public final int kind;
    public final ZhInputMethod session;
    /**
     * A relative shift for kind 0, and a preedit position for any other kind.
     */
    public final int offset;

    public CursorTask(ZhInputMethod zhInputMethod, int i, int i2) {
        this.kind = i2;
        this.session = zhInputMethod;
        this.offset = i;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                Libime libime2 = this.session.dict;
                if (libime2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                if (Libime.nativeInput(libime2.nativePtr).length() != 0) {
                    Libime libime7 = this.session.dict;
                    if (libime7 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("libime");
                        throw null;
                    }
                    // The engine receives the current cursor plus the offset as is, e.g. cursor 3
                    // with offset -1 sets the cursor to 2.
                    Libime.nativeSetCursor(libime7.nativePtr, Libime.nativeCursor(libime7.nativePtr) + this.offset);
                    this.session.updateCandidates();
                }
                return Unit.INSTANCE;
            default:
                ZhInputMethod zhInputMethod = this.session;
                int i = this.offset;
                Libime libime3 = zhInputMethod.dict;
                Object lastMatch = null;
                if (libime3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libime");
                    throw null;
                }
                if (Libime.nativeInput(libime3.nativePtr).length() != 0) {
                    // The distance-based mapping runs only when both t9Mode and useFullPreedit are
                    // set; every other case uses nativeSetCursorFromPreedit.
                    if (zhInputMethod.t9Mode && zhInputMethod.useFullPreedit) {
                        Libime libime4 = zhInputMethod.dict;
                        if (libime4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("libime");
                            throw null;
                        }
                        String input = Libime.nativeInput(libime4.nativePtr);
                        Libime libime5 = zhInputMethod.dict;
                        if (libime5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("libime");
                            throw null;
                        }
                        int selectedLength = Libime.nativeSelectedLength(libime5.nativePtr);
                        Libime libime6 = zhInputMethod.dict;
                        if (libime6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("libime");
                            throw null;
                        }
                        String selectedText = Libime.nativeSelectedText(libime6.nativePtr);
                        String buildPreedit = zhInputMethod.buildPreedit();
                        Intrinsics.checkNotNullParameter(input, "input");
                        Intrinsics.checkNotNullParameter(selectedText, "selectedText");
                        Intrinsics.checkNotNullParameter(buildPreedit, "display");
                        // The loop below reads iArr[k] as the preedit offset of input position k
                        // and compares it with the tapped offset i.
                        int[] iArr = WordListKt.computeEditDistances(input, selectedLength, selectedText, buildPreedit);
                        int fallback = 0;
                        // Pick the last input position whose preedit offset is not past the tapped one.
                        Iterator it = new IntProgression(0, iArr.length - 1, 1).iterator();
                        while (true) {
                            IntProgressionIterator intRangeIterator = (IntProgressionIterator) it;
                            if (!intRangeIterator.hasNext()) {
                                break;
                            }
                            Object next = intRangeIterator.next();
                            // Entries equal to i also match, and each later match overwrites the
                            // earlier one; e.g. offsets [0,1,3,4] with i = 3 select index 2, since
                            // index 3 holds 4.
                            if (iArr[((Number) next).intValue()] <= i) {
                                lastMatch = next;
                            }
                        }
                        Integer num = (Integer) lastMatch;
                        // The chosen index counts from the end of the selected part, so
                        // selectedLength is added. With no match, the fallback 0 puts the cursor
                        // right after the selected part. E.g. selectedLength 2 and index 2 give
                        // cursor 4.
                        int intValue = selectedLength + (num != null ? num.intValue() : fallback);
                        Libime.nativeSetCursor(libime4.nativePtr, intValue);
                    } else {
                        Libime libime4 = zhInputMethod.dict;
                        if (libime4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("libime");
                            throw null;
                        }
                        Libime.nativeSetCursorFromPreedit(libime4.nativePtr, i);
                    }
                    // Candidates are refreshed after either branch, so they follow the new cursor.
                    zhInputMethod.updateCandidates();
                }
                return Unit.INSTANCE;
        }
    }
}
