/*
 * A horizontal scroll row that holds one horizontal, vertically centered LinearLayout. It creates
 * an AudioFocusHelper over the given EditorEventHandler and a typeface from
 * params.readingTextWeight. Changing the text scale drops that helper's cache.
 */
package app.emoji;

import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.action.Params;
import app.dict.WordListKt;
import app.pinyin.AudioFocusHelper;
import keyboard.EditorEventHandler;
import kotlin.jvm.internal.Intrinsics;

public final class HorizontalTabView extends HorizontalScrollView {
    public final Params params;
    public final LinearLayout tabRow;
    public final AudioFocusHelper adapter;
    public final Typeface typeface;
    public float textScale;

    public HorizontalTabView(ContextWrapper contextWrapper, Params params, EditorEventHandler editorEventHandler) {
        super(contextWrapper);
        Intrinsics.checkNotNullParameter(params, "params");
        this.params = params;
        LinearLayout linearLayout = new LinearLayout(contextWrapper);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        this.tabRow = linearLayout;
        this.adapter = new AudioFocusHelper(editorEventHandler);
        this.typeface = WordListKt.createTypeface(this.params.readingTextWeight);
        this.textScale = 1.0f;
        setHorizontalScrollBarEnabled(false);
        // The row is wrap_content wide, so the view scrolls once the children are wider than the
        // screen.
        addView(this.tabRow, new FrameLayout.LayoutParams(-2, -1));
        setContentDescription("九键拼音选择");
    }

    public final float getTextScale() {
        return this.textScale;
    }

    public final void setTextScale(float f) {
        if (this.textScale == f) {
            return;
        }
        this.textScale = f;
        // Only a real change clears the cache; setting an equal scale returns early and keeps it.
        this.adapter.cache = null;
    }
}
