/*
 * Callback that receives the input connection and a Segment read from the editor. It swaps in the
 * replacement text only if the editor still shows originalText. With a range, originalText must
 * match at the range's first index, and the range is replaced in one batch edit. Without a range,
 * the whole text must equal originalText and replaceAllWithText is used. A mismatch shows a
 * three-second tip instead.
 */
package app.ime;

import android.view.inputmethod.InputConnection;

import cn.mivirix.ime.MiviRixImeService;

import keyboard.KeyboardView;
import kotlin.text.StringsKt;

public final class ReplaceTranslationCallback implements C.p_2 {
  public final kotlin.ranges.IntRange selection;
  public final MiviRixImeService service;
  public final String originalText;
  public final ImeEditorBridge connectionHelper;
  public final String replacement;

  public ReplaceTranslationCallback(kotlin.ranges.IntRange range, MiviRixImeService miviRixImeService, String str, ImeEditorBridge imeEditorBridge, String str2) {
    this.selection = range;
    this.service = miviRixImeService;
    this.originalText = str;
    this.connectionHelper = imeEditorBridge;
    this.replacement = str2;
  }

  @Override
  public final Object c(Object object, Object object2) {
    InputConnection connection = (InputConnection) object;
    Segment segment = (Segment) object2;
    MiviRixImeService service = this.service;
    kotlin.ranges.IntProgression range = this.selection;
    // With a range, unreadable text means the match can't be checked, so only a tip is shown.
    if (range != null && segment == null) {
      KeyboardView keyboardView = service.keyboardView;
      if (keyboardView != null) {
        keyboardView.showTip("\u8bfb\u4e0d\u5230\u8fd9\u4e2a\u8f93\u5165\u6846\u7684\u5185\u5bb9\uff0c\u6ca1\u6362\u6210\u8bd1\u6587", 3000L);
      }
    } else {
      String current = segment != null ? segment.text : null;
      boolean unchanged;
      if (current != null) {
        String originalText = this.originalText;
        if (range == null) {
          unchanged = current.equals(originalText);
        } else {
          // Case-sensitive match starting at the range's first index. With range 4..8 and
          // originalText "hello", chars 4..8 must be "hello".
          unchanged = StringsKt.regionMatches(current, range.getFirst(), originalText, 0, originalText.length(), false);
        }
      } else {
        // Unreadable text with no range counts as unchanged, so the whole field is still replaced.
        unchanged = true;
      }
      if (!unchanged) {
        KeyboardView keyboardView = service.keyboardView;
        if (keyboardView != null) {
          keyboardView.showTip("\u539f\u6587\u6539\u8fc7\u4e86\uff0c\u8bf7\u91cd\u65b0\u7ffb\u8bd1", 3000L);
        }
      } else {
        ImeEditorBridge connectionHelper = this.connectionHelper;
        String replacement = this.replacement;
        if (range == null) {
          connectionHelper.replaceAllWithText(replacement);
        } else {
          MiviRixImeService ime = connectionHelper.ime;
          InputConnection currentInputConnection = ime.getCurrentInputConnection();
          if (currentInputConnection != null) {
            ime.gestureTracker.clear();
            ime.markInputActivity();
            currentInputConnection.beginBatchEdit();
            // The range end is inclusive, the selection end is exclusive.
            int end = range.getLast() + 1;
            currentInputConnection.setSelection(range.getFirst(), end);
            currentInputConnection.commitText(replacement, 1);
            currentInputConnection.endBatchEdit();
          }
        }
      }
    }
    return kotlin.Unit.INSTANCE;
  }
}
