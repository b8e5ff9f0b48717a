/*
 * Carries out the keyboard's editing commands on the attached editor. Writes go through the
 * service's current input connection and reads through its external connection. Edits work with
 * the service's gestureTracker, which holds a history deque of deleted graphemes (capped at 500)
 * that canUndo pops and re-commits, and a pending string that restoreCleared commits once. Many
 * edits clear that tracker and call markInputActivity first. Cursor moves keep the service's
 * cached selectionStart/selectionEnd in step and append each new position to recentSelections,
 * trimmed to 16 entries.
 */
package app.ime;

import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.action.InputConnector;
import app.client.NonWhitespace;
import cn.mivirix.ime.MiviRixImeService;
import keyboard.InputController;
import keyboard.KeyboardView;

import java.text.BreakIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class ImeEditorBridge implements InputConnector {

    public final MiviRixImeService ime;

    public ImeEditorBridge(MiviRixImeService ime) {
        this.ime = ime;
    }

    /**
     * True while the tracker still holds a pending string for restoreCleared to commit.
     */
    @Override
    public final boolean canRestoreCleared() {
        return (String) ime.gestureTracker.pending != null;
    }

    /**
     * Replaces the composing region with str and puts the cursor after it. The tracker is cleared
     * even when no connection is attached.
     */
    @Override
    public final void setComposingText(String str) {
        MiviRixImeService ime = this.ime;
        ime.gestureTracker.clear();
        ime.markInputActivity();
        InputConnection ic = ime.getCurrentInputConnection();
        if (ic != null) ic.setComposingText(str, 1);
    }

    /**
     * Deletes count grapheme clusters before the cursor, or deletes the selection if there is one.
     * Each removed grapheme is pushed onto the history so that canUndo can put it back.
     */
    @Override
    public final void deleteBefore(int count) {
        MiviRixImeService ime = this.ime;
        InputConnection ic = ime.getCurrentInputConnection();
        if (ic == null) return;
        ime.markInputActivity();
        InputConnection ext = ime.getExternalInputConnection();
        CharSequence selected = ext != null ? ext.getSelectedText(0) : null;
        // A non-empty selection is removed by committing empty text over it, and nothing is added
        // to the history.
        if (selected != null && selected.length() != 0) {
            ime.gestureTracker.clear();
            ic.commitText("", 1);
            return;
        }
        InputConnection ext2 = ime.getExternalInputConnection();
        // Reads at least 32 chars, or twice count when that is more, so that multi-char graphemes
        // fit in the window. For example, count 5 reads 32 chars and count 20 reads 40.
        CharSequence before = ext2 != null ? ext2.getTextBeforeCursor(Math.max(32, count * 2), 0) : null;
        // When no text can be read, it falls back to one DEL key event. A null read on a live
        // external connection clears the tracker. An empty read pushes an empty entry, which
        // canUndo later consumes without editing.
        if (before == null || before.length() == 0) {
            if (before == null && ime.getExternalInputConnection() != null) {
                ime.gestureTracker.clear();
            }
            if (before != null) {
                kotlin.collections.ArrayDeque history = (kotlin.collections.ArrayDeque) ime.gestureTracker.history;
                history.addLast("");
                while (history.size() > 500) {
                    history.removeFirst();
                }
            }
            ime.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            return;
        }
        BreakIterator breaks = BreakIterator.getCharacterInstance();
        breaks.setText(before.toString());
        int position = before.length();
        int removed = 0;
        // Steps back one grapheme boundary per iteration. At the start of the read text, preceding
        // returns -1 and the step does nothing, so fewer than count graphemes may be removed.
        for (int i = 0; i < count; i++) {
            int preceding = breaks.preceding(position);
            if (preceding != -1) {
                removed += position - preceding;
                position = preceding;
            }
        }
        if (removed > 0) {
            String deleted = before.subSequence(position, before.length()).toString();
            // Remember the deleted graphemes, last one first, so they can be restored.
            BreakIterator deletedBreaks = BreakIterator.getCharacterInstance();
            deletedBreaks.setText(deleted);
            int end = deleted.length();
            kotlin.collections.ArrayDeque history = (kotlin.collections.ArrayDeque) ime.gestureTracker.history;
            // Pushing from the end means the history's last entry is the first deleted grapheme.
            // Deleting "ab" pushes "b" then "a", so canUndo pops "a" and then "b", which rebuilds
            // "ab" in order.
            while (end > 0) {
                int preceding = deletedBreaks.preceding(end);
                int start = preceding != -1 ? preceding : 0;
                history.addLast(deleted.substring(start, end));
                end = start;
            }
            // Keeps the history at 500 entries or fewer by dropping the oldest ones.
            while (history.size() > 500) {
                history.removeFirst();
            }
            // removed counts UTF-16 chars, the unit that deleteSurroundingText takes.
            ic.deleteSurroundingText(removed, 0);
        }
    }

    /**
     * Handles Enter: it inserts a newline, sends an Enter key, or performs the editor's action,
     * depending on the field and the enterSends preference.
     */
    @Override
    public final void performEditorAction() {
        ime.gestureTracker.clear();
        ime.markInputActivity();
        EditorInfo editorInfo = ime.getCurrentInputEditorInfo();
        InputConnection connection = ime.getCurrentInputConnection();
        if (connection == null) {
            MiviRixImeService.routeFailures++;
            return;
        }
        // Without EditorInfo, inputType 1 and imeOptions 1 lead to the newline path below. Because
        // inputType is not TYPE_NULL, a "\n" is committed.
        int inputType = editorInfo != null ? editorInfo.inputType : 1;
        int imeOptions = editorInfo != null ? editorInfo.imeOptions : 1;
        boolean enterSends;
        if (editorInfo != null) {
            // settings must be initialised before Enter is handled whenever EditorInfo is present;
            // otherwise this throws.
            if (ime.settings == null) {
                Intrinsics.throwUninitializedPropertyAccessException("settings");
                throw null;
            }
            enterSends = ime.settings.prefs.getBoolean("enterSends", false);
        } else {
            enterSends = false;
        }
        int actionId = editorInfo != null ? editorInfo.actionId : 0;
        InputMethodService imeSvc = ime;
        final int action = imeOptions & EditorInfo.IME_MASK_ACTION;
        final EnterAction enterAction;
        // For a field with no usable action (the no-enter flag, multi-line, or action
        // none/unspecified), Enter inserts a newline unless enterSends is on. In that case a SEND
        // action runs directly and any other action takes ENTER_KEY. Fields with a real action
        // always perform it.
        if ((imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0
                || (inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0
                || action == EditorInfo.IME_ACTION_NONE
                || action == EditorInfo.IME_ACTION_UNSPECIFIED) enterAction = !enterSends ? EnterAction.NEWLINE : action != EditorInfo.IME_ACTION_SEND ? EnterAction.ENTER_KEY : EnterAction.ACTION;
        else enterAction = EnterAction.ACTION;

        switch (enterAction) {
            case NEWLINE:
                // TYPE_NULL editors receive a raw key event instead of committed text.
                if (inputType == InputType.TYPE_NULL) imeSvc.sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER); // raw key
                else connection.commitText("\n", 1);
                break;
            case ENTER_KEY:
                // If the editor rejects SEND, a plain Enter key event is sent instead.
                if (inputType == InputType.TYPE_NULL) imeSvc.sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER); // raw key
                else if (!connection.performEditorAction(EditorInfo.IME_ACTION_SEND)) imeSvc.sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
                break;
            case ACTION:
                // A non-zero actionId from EditorInfo overrides the masked action. With actionId 0
                // and IME_ACTION_SEARCH, search is performed.
                int effective = actionId != 0 ? actionId : action;
                connection.performEditorAction(effective);
                break;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    /**
     * Asks the editor for its caps mode at the cursor using the field's inputType; any non-zero
     * mode means capitalize. Returns false when there is no EditorInfo or no external connection.
     */
    @Override
    public final boolean shouldAutoCapitalize() {
        MiviRixImeService ime = this.ime;
        EditorInfo info = ime.getCurrentInputEditorInfo();
        if (info == null) return false;
        int inputType = info.inputType;
        InputConnection ic = ime.getExternalInputConnection();
        return (ic != null ? ic.getCursorCapsMode(inputType) : 0) != 0;
    }

    @Override
    public final void copyAll() {
        MiviRixImeService ime = this.ime;
        InputController controller = ime.controller;
        if (controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException("controller");
            throw null;
        }
        // In a restricted field nothing is copied and a three-second tip appears instead.
        // Otherwise an ImeActionHandler of kind 7 is handed to withInputText.
        if (controller.state.restricted) {
            KeyboardView kb = ime.keyboardView;
            if (kb != null) kb.showTip("隐私输入框不复制", 3000L, null, null, null, true);
        } else {
            ime.withInputText(new ImeActionHandler(ime, 7));
        }
    }

    /**
     * Returns up to count chars before the cursor, or "" when there is no connection or the read
     * returns null.
     */
    @Override
    public final String textBeforeCursor(int count) {
        InputConnection connection = ime.getExternalInputConnection();
        if (connection != null) {
            CharSequence text = connection.getTextBeforeCursor(count, 0);
            if (text != null) {
                return text.toString();
            }
        }
        return "";
    }

    /**
     * Hands a GlyphLayer of kind 2, built on this bridge and the service, to withInputText.
     */
    @Override
    public final void clearAll() {
        ime.withInputText(new GlyphLayer(this, ime, 2));
    }

    /** Forgets the text kept for undo and restore. */
    public final void dismiss() {
        ime.gestureTracker.clear();
    }

    /**
     * The pending string is taken and nulled before it is committed, so a second call does
     * nothing. With no connection it stays pending.
     */
    @Override
    public final void restoreCleared() {
        MiviRixImeService ime = this.ime;
        InputConnection connection = ime.getCurrentInputConnection();
        if (connection == null) return;
        String text = (String) ime.gestureTracker.pending;
        ime.gestureTracker.pending = null;
        if (text != null) {
            ime.markInputActivity();
            int start = ime.selectionStart;
            // A live selection is first collapsed to its end, so the text is inserted after it
            // rather than replacing it.
            if (start >= 0 && start != ime.selectionEnd) {
                connection.setSelection(ime.selectionEnd, ime.selectionEnd);
            }
            connection.commitText(text, 1);
        }
    }

    /**
     * A null str2 replaces the whole field with str. Otherwise ReplaceTranslationCallback checks
     * that the editor still shows str2 before swapping in str.
     */
    @Override
    public final void replaceText(String str, String str2) {
        if (str2 == null) replaceAllWithText(str);
        else ime.withInputText(new ReplaceTranslationCallback(ime.pendingTranslation, ime, str2, this, str));
    }

    /**
     * Moves the cursor by at most 6 grapheme clusters, left when n is negative and right when it
     * is positive.
     */
    @Override
    public final void moveCursor(int n) {
        MiviRixImeService ime = this.ime;
        InputConnection ic = ime.getCurrentInputConnection();
        if (ic == null) return;
        int count = Math.min(Math.abs(n), 6);
        final boolean backward = n < 0;
        ime.gestureTracker.clear();
        CharSequence chunk;
        if (backward) {
            InputConnection ext = ime.getExternalInputConnection();
            chunk = ext != null ? ext.getTextBeforeCursor(64, 0) : null;
        } else {
            InputConnection ext = ime.getExternalInputConnection();
            chunk = ext != null ? ext.getTextAfterCursor(64, 0) : null;
        }
        String around = chunk != null ? chunk.toString() : null;
        // Without readable text or a known selection, it sends one arrow key event per step
        // instead.
        if (around == null || ime.selectionStart < 0) {
            for (int i = 0; i < count; i++) {
                ime.sendDownUpKeyEvents(backward
                        ? KeyEvent.KEYCODE_DPAD_LEFT
                        : KeyEvent.KEYCODE_DPAD_RIGHT);
            }
            return;
        }
        BreakIterator breaks = BreakIterator.getCharacterInstance();
        breaks.setText(around);
        // cursorAt is the far end of the 64-char chunk and position is the cursor: the chunk's end
        // when moving backward, 0 when moving forward.
        int cursorAt = backward ? 0 : around.length();
        int position = around.length() - cursorAt;
        for (int i = 0; i < count; i++) {
            int next = backward ? breaks.preceding(position) : breaks.following(position);
            if (next == -1) continue;
            // Skips a step that would reach the far end of a full 64-char chunk, because the
            // grapheme there may continue past what was read.
            boolean atExtremeWithFullChunk = next == cursorAt && around.length() == 64;
            if (atExtremeWithFullChunk) continue;
            position = next;
        }
        // Converts back to an editor offset: backward subtracts the chars stepped over from
        // selectionStart, and forward adds them to selectionEnd. Going backward from 10 with 64
        // read and position 62 gives 10 - 2 = 8.
        int target = backward ? ime.selectionStart - (around.length() - position) : ime.selectionEnd + position;
        int before = ime.selectionStart;
        // Updates the cursor only when there is a selection to collapse or the position changed.
        if (before != ime.selectionEnd || target != before) {
            ic.setSelection(target, target);
            ime.selectionStart = target;
            ime.selectionEnd = target;
            ime.recentSelections.addLast(target);
            while (ime.recentSelections.size() > 16) {
                ime.recentSelections.removeFirst();
            }
        }
    }

    /**
     * Commits text after the cursor and records usage counts for it.
     */
    @Override
    public final void commitText(String text) {
        MiviRixImeService ime = this.ime;
        if (ime.pendingUpdate) ime.commitPendingWord(false);
        ime.markInputActivity();
        InputConnection ic = ime.getCurrentInputConnection();
        // A missing connection or a rejected commit only increments the static routeFailures; the
        // rest of the bookkeeping still runs.
        if (ic == null || !ic.commitText(text, 1)) MiviRixImeService.routeFailures++;
        ime.composingRegionSet = false;
        ime.gestureTracker.clear();
        MiviRixImeService service = ime;
        // chars is increased by the number of code points that the NonWhitespace filter keeps.
        int charsUsed = (int) text.codePoints().filter(new NonWhitespace()).count();
        service.recordCount("chars", charsUsed);
        InputController controller = ime.controller;
        if (controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException("controller");
            throw null;
        }
        // A single letter typed in "en" adds to chars only; "ab" also adds one commit.
        boolean isEnglishLetter = Intrinsics.areEqual(controller.state.language, "en") && text.length() == 1 && Character.isLetter(text.charAt(0));
        if (!isEnglishLetter) ime.recordCount("commits", 1);
    }

    /**
     * Performs one undo step: it pops the last history entry and re-commits it at the cursor.
     * Returns false when there is no connection or the history is empty.
     */
    @Override
    public final boolean canUndo() {
        MiviRixImeService ime = this.ime;
        InputConnection ic = ime.getCurrentInputConnection();
        if (ic == null) return false;
        kotlin.collections.ArrayDeque history = (kotlin.collections.ArrayDeque) ime.gestureTracker.history;
        String prev = (String) (history.isEmpty() ? null : history.removeLast());
        if (prev == null) return false;
        // An empty entry is consumed without editing, but still counts as handled.
        if (prev.length() == 0) return true;
        ime.markInputActivity();
        int start = ime.selectionStart;
        if (start >= 0 && start != ime.selectionEnd) {
            ic.setSelection(ime.selectionEnd, ime.selectionEnd);
        }
        ic.commitText(prev, 1);
        return true;
    }

    /**
     * Moves the cursor up or down by lines, at most 6. Multi-line fields get arrow key events;
     * other fields have the target computed from the text around the cursor.
     */
    @Override
    public final void moveCursorLines(int delta) {
        MiviRixImeService ime = this.ime;
        ime.gestureTracker.clear();
        EditorInfo info = ime.getCurrentInputEditorInfo();
        boolean isMultiline = ((info != null ? info.inputType : 0)
                & (InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE)) != 0;
        if (isMultiline) {
            int stepCount = Math.min(Math.abs(delta), 6);
            for (int i = 0; i < stepCount; i++) ime.sendDownUpKeyEvents(delta < 0 ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN);
            return;
        }
        InputConnection ic = ime.getCurrentInputConnection();
        if (ic == null) return;
        // Works only with a known, collapsed cursor.
        if (ime.selectionStart < 0 || ime.selectionStart != ime.selectionEnd) return;
        InputConnection ext = ime.getExternalInputConnection();
        // Reads up to 2000 chars on each side. The joined window has the cursor at
        // before.length().
        CharSequence cs = ext != null ? ext.getTextBeforeCursor(2000, 0) : null;
        String before = cs != null ? cs.toString() : null;
        if (before == null) return;
        InputConnection ext2 = ime.getExternalInputConnection();
        CharSequence cs2 = ext2 != null ? ext2.getTextAfterCursor(2000, 0) : null;
        String after = cs2 != null ? cs2.toString() : null;
        if (after == null) return;
        CharSequence around = before.concat(after);
        int selection = before.length();
        // Clamps the step count to -6..6, and a delta of 0 means no move.
        int next = RangesKt.coerceIn(delta, -6, 6);
        Integer dest = null;
        if (next == 0) dest = null;
        else {
            // Scans back to the nearest newline, so from becomes the start of the cursor's line
            // and col the column within it.
            int from = selection;
            while (from > 0 && around.charAt(from - 1) != '\n') from--;
            int col = selection - from;
            // Each step up moves to the start of the previous line and stays put on the first
            // line. Each step down jumps past the next newline, or stays when there is none.
            for (int s = 0; s < Math.abs(next); s++) {
                if (next < 0) {
                    if (from != 0) {
                        from--;
                        while (from > 0 && around.charAt(from - 1) != '\n') from--;
                    }
                } else {
                    int nl = from;
                    while (nl < around.length() && around.charAt(nl) != '\n') nl++;
                    if (nl == around.length()) continue;
                    from = nl + 1;
                }
            }
            // Keeps the column but clamps it to the end of the target line. Column 7 on a 3-char
            // line lands on that line's end.
            int lineEnd = from + col;
            while (from < around.length() && around.charAt(from) != '\n') from++;
            int out = Math.min(lineEnd, from);
            // Steps back one char rather than landing between a surrogate pair.
            if (out > 0 && out < around.length()) {
                char prev = around.charAt(out - 1);
                if (Character.isHighSurrogate(prev) && Character.isLowSurrogate(around.charAt(out))) out--;
            }
            Integer candidate = out;
            // Moving to the current position is treated as no move.
            if (!(candidate == selection)) dest = candidate;
        }
        Integer target = dest;
        if (target == null) return;
        int pos = target;
        // The window starts before.length() chars before selectionStart, so the window offset is
        // shifted back into editor coordinates.
        int newStart = ime.selectionStart - before.length() + pos;
        ic.setSelection(newStart, newStart);
        ime.selectionStart = newStart;
        ime.selectionEnd = newStart;
        ime.recentSelections.addLast(newStart);
        while (ime.recentSelections.size() > 16) {
            ime.recentSelections.removeFirst();
        }
    }

    /**
     * Replaces the whole field. It selects 0 to the length of the text from readEditorText, or
     * uses selectAll when that text can't be read, and then commits content over the selection.
     */
    public final void replaceAllWithText(String content) {
        MiviRixImeService ime = this.ime;
        InputConnection connection = ime.getCurrentInputConnection();
        if (connection == null) return;
        ime.gestureTracker.clear();
        ime.markInputActivity();
        // The batch edit groups the select and the commit into one edit for the editor.
        connection.beginBatchEdit();
        InputConnection externalBridge = ime.getExternalInputConnection();
        Segment snapshot = externalBridge != null ? MiviRixImeService.readEditorText(externalBridge) : null;
        String fullText = snapshot != null ? snapshot.text : null;
        Integer selectionAnchor = fullText != null ? fullText.length() : null;
        Integer region = selectionAnchor;
        if (region != null) connection.setSelection(0, region);
        else connection.performContextMenuAction(android.R.id.selectAll);
        connection.commitText(content, 1);
        connection.endBatchEdit();
    }
}
