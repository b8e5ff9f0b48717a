/*
 * Bundles three unrelated two-argument callbacks, selected by kind. Kind 0 resolves a dictionary
 * entry and returns its scales, or null when none is found. Kind 1 queues a wordbook update on the
 * service handler and returns Unit. Any other kind empties the editor field, keeps its text merged
 * with the last cleared piece as pending text, and returns Unit. What first and second hold
 * differs per branch.
 */
package app.ime;

import android.view.inputmethod.InputConnection;

import cn.mivirix.ime.MiviRixImeService;

import java.util.Set;

import kotlin.Unit;
import app.io.UpdateHelper;
import kotlin.collections.ArrayDeque;
import app.text.YueUtil;
import kotlin.jvm.functions.Function2;
import keyboard.KeyboardView;
import keyboard.PostUiUpdate;
import app.blur.JitterModel;

/**
 * Two-argument callbacks sharing one class; {@code kind} selects which one runs.
 */
public final class GlyphLayer
        implements C.p_2 {

    public final int kind;
    /**
     * Holds the word for kind 0, the service for kind 1 and the editor bridge otherwise; second
     * holds the pinyin, the WordStore or the service in the same order.
     */
    public final Object first;
    public final Object second;

    public GlyphLayer(Object first, Object second, int kind) { this.kind = kind; this.first = first; this.second = second; }

    @Override
    public Object invoke(Object p1, Object p2) {
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0: {
                DictionaryDb db = (DictionaryDb) p1;
                String source = (String) p2;
                final String word = (String) first;
                JitterModel entry;
                if (source == null) {
                    // No explicit source: take the first source in fallback order that has an entry.
                    entry = null;
                    // Unlike the explicit-source lookup, this one also matches the pinyin in
                    // second; the first non-null entry wins, and entry stays null when no source
                    // has one.
                    for (Object candidate : DictionaryRepository.fallbackOrder) {
                        entry = db.findEntry((String) candidate, word, (String) second);
                        if (entry != null) break;
                    }
                } else {
                    entry = db.findEntryByWord(source, word);
                }
                if (entry == null) return null;
                return entry.scales;
            }
            case 1: {
                String word = (String) p1;
                String py = (String) p2;
                Set set = MiviRixImeService.routePaths;
                final MiviRixImeService service = (MiviRixImeService) first;
                SettingsStore settings = service.settings;
                // The preference is off by default, and words with any non-CJK character are
                // skipped as well.
                if (settings.prefs.getBoolean("wordbookEnabled", false)) {
                    Object companion = WordStore.SPLIT_PATTERN;
                    if (UpdateHelper.isAllCjk(word)) {
                        service.getHandler().post(new PostUiUpdate(service, word, py, (WordStore) second, 4));
                    }
                }
                return unit;
            }
            default: {
                InputConnection ic = (InputConnection) p1;
                Segment segment = (Segment) p2;
                final MiviRixImeService service = (MiviRixImeService) second;
                // A null segment means the field contents could not be read, so nothing is
                // cleared.
                if (segment == null) {
                    ((ImeEditorBridge) first).dismiss();
                    KeyboardView kv = service.keyboardView;
                    if (kv != null) {
                        kv.showTip("读不到这个输入框的内容，没法清空");
                    }
                } else {
                    YueUtil yue = service.gestureTracker;
                    String t = segment.text;
                    int len = t.length();
                    int si = UpdateHelper.clampInt(segment.start, 0, len);
                    String before = t.substring(0, si);
                    String after = t.substring(si);
                    // Put the most recently cleared text back at the cursor.
                    ArrayDeque pieces = (ArrayDeque) yue.history;
                    String restored = pieces.isEmpty() ? null : (String) pieces.removeLast();
                    String str = "";
                    if (restored != null) str = restored;
                    String ins = str;
                    // Text "abcd" with start 2 and last piece "XY" gives "abXYcd"; with empty
                    // history the merge is just the original text.
                    String merged = before + ins + after;
                    String restoredText = merged;
                    // An empty merge leaves both pending and the history untouched.
                    if (merged.length() != 0) {
                        yue.pending = restoredText;
                        pieces.clear();
                    }
                    if (restoredText.length() != 0) {
                        service.markInputActivity();
                        // Selecting everything and committing an empty string inside one batch
                        // deletes the whole text as a single edit; an empty field with restored
                        // history skips this step but still shows the tip.
                        if (t.length() > 0) {
                            ic.beginBatchEdit();
                            ic.setSelection(0, t.length());
                            ic.commitText("", 1);
                            ic.endBatchEdit();
                        }
                        KeyboardView kv = service.keyboardView;
                        if (kv != null) {
                            kv.showTip("已清空，退格下滑可找回");
                        }
                    }
                }
                return unit;
            }
        }
    }
}
