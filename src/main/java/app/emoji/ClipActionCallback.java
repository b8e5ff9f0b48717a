/*
 * Callback given to a row's second action button in ClipboardPanel.refresh; it hands the row's
 * text to deleteClipSink in clipboard mode or to deletePhraseSink otherwise.
 */
package app.emoji;

import android.widget.TextView;

import keyboard.PostingCallback;
import kotlin.jvm.internal.Intrinsics;

public final class ClipActionCallback implements C.l_2 {
    public final ClipboardPanel panel;
    public final boolean clipboardMode;
    public final String text;

    public ClipActionCallback(ClipboardPanel panel, boolean clipboardMode, String text) {
        this.panel = panel;
        this.clipboardMode = clipboardMode;
        this.text = text;
    }

    @Override
    final public Object b(Object obj) {
        Intrinsics.checkNotNullParameter((TextView) obj, "it");
        ClipboardPanel panel = this.panel;
        // Forgets the revealed row first; nothing here animates that row back.
        panel.revealedView = null;
        PostingCallback postingCallback = clipboardMode ? panel.deleteClipSink : panel.deletePhraseSink;
        String str = text;
        postingCallback.b(str);
        return kotlin.Unit.INSTANCE;
    }
}
