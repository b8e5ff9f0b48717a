/*
 * Decides whether a finished sentence translation may be applied. It checks that the translation
 * round is still current and that the source text has not been edited since the request. If both
 * hold, it clears the controller's correction, records the range in pendingTranslation and sets
 * the request as the controller's frame. If the text changed, it shows a tip and applies nothing.
 */
package app.ime;

import app.action.SentenceTranslation;
import cn.mivirix.ime.MiviRixImeService;
import keyboard.InputController;
import keyboard.KeyboardView;

import java.util.Set;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** Applies a translation only if the source text is still unchanged. */
public final class OriginalTextCheck implements C.p_2 {
    public final int serial;
    public final MiviRixImeService service;
    public final String original;
    public final kotlin.ranges.IntRange range;
    public final SentenceTranslation request;

    public OriginalTextCheck(int serial, MiviRixImeService service, String original, kotlin.ranges.IntRange range,
            SentenceTranslation request) {
        this.serial = serial;
        this.service = service;
        this.original = original;
        this.range = range;
        this.request = request;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        Segment segment = (Segment) obj2;
        Set set = MiviRixImeService.routePaths;
        MiviRixImeService miviRixImeService = this.service;
        int current = miviRixImeService.translationGen;
        // A differing translationGen means a newer translation has started, so this result is
        // dropped without any tip.
        if (this.serial == current) {
            String text;
            if (segment != null) {
                text = segment.text;
            } else {
                text = null;
            }
            kotlin.ranges.IntRange range = this.range;
            int unchanged;
            // A null segment or null text counts as unchanged, because there is nothing to compare
            // against.
            if (text != null) {
                String original = this.original;
                boolean equals;
                // Without a range, the whole text must equal original. With one, StringsKt.regionMatches compares
                // from range.a over original's full length.
                if (range == null) {
                    equals = text.equals(original);
                } else {
                    int length = original.length();
                    // The comparison is case-sensitive. Example: text "say hello", a range
                    // starting at 4 and original "hello" match. If the range start plus the
                    // original's length runs past the end of the text, the match is false.
                    equals = StringsKt.regionMatches(text, range.getFirst(), original, 0, length, false);
                }
                if (!equals) {
                    unchanged = 0;
                } else {
                    unchanged = 1;
                }
            } else {
                unchanged = 1;
            }
            if (unchanged == 0) {
                KeyboardView keyboardView = miviRixImeService.keyboardView;
                if (keyboardView != null) {
                    // The tip asks the user to translate again and stays up for 3000 ms.
                    keyboardView.showTip("原文改过了，请重新翻译", 3000L);
                }
            } else {
                InputController inputController = miviRixImeService.controller;
                if (inputController == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("controller");
                    throw null;
                }
                inputController.setCorrection(null);
                miviRixImeService.pendingTranslation = range;
                InputController inputController2 = miviRixImeService.controller;
                if (inputController2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("controller");
                    throw null;
                }
                inputController2.setFrame(this.request);
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
