/*
 * A frame with a KeyShadowDrawable background around a vertical ScrollView of rows. It builds an
 * AudioFocusHelper over the given EditorEventHandler and a typeface from readingTextWeight. When
 * the size changes, every row in contentLayout gets the same height, so that visibleRows rows fill
 * the view above the shadow offset and any further rows are reached by scrolling.
 */
package app.emoji;

import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.action.Params;
import app.dict.WordListKt;
import app.pinyin.AudioFocusHelper;
import keyboard.EditorEventHandler;
import kotlin.jvm.internal.Intrinsics;

public final class PinyinKeyboardView extends FrameLayout {
    public final Params params;
    public final ScrollView scrollView;
    public final LinearLayout contentLayout;
    public final AudioFocusHelper adapter;
    public final Typeface typeface;
    public final KeyShadowDrawable background;
    public int visibleRows;
    public float textScale;

    public PinyinKeyboardView(ContextWrapper contextWrapper, Params params, EditorEventHandler editorEventHandler) {
        super(contextWrapper);
        Intrinsics.checkNotNullParameter(params, "params");
        this.params = params;
        ScrollView scrollView = new ScrollView(contextWrapper);
        scrollView.setVerticalScrollBarEnabled(false);
        // 2 is OVER_SCROLL_NEVER, so there is no glow at the list ends.
        scrollView.setOverScrollMode(2);
        this.scrollView = scrollView;
        LinearLayout linearLayout = new LinearLayout(contextWrapper);
        linearLayout.setOrientation(1);
        this.contentLayout = linearLayout;
        this.adapter = new AudioFocusHelper(editorEventHandler);
        this.typeface = WordListKt.createTypeface(this.params.readingTextWeight);
        this.background = new KeyShadowDrawable(this);
        // Four rows fit the height until setVisibleRows changes it.
        this.visibleRows = 4;
        this.textScale = 1.0f;
        setBackground(this.background);
        this.scrollView.addView(this.contentLayout, new FrameLayout.LayoutParams(-1, -2));
        addView(this.scrollView, new FrameLayout.LayoutParams(-1, -1));
        setContentDescription("九键拼音选择（左侧符号栏）");
    }

    public final int getVisibleRows() {
        return this.visibleRows;
    }

    public final void setVisibleRows(int i) {
        // Row heights are recomputed only in onSizeChanged, so a new count shows after the next
        // size change.
        this.visibleRows = i;
    }

    public final float getTextScale() {
        return this.textScale;
    }

    public final void setTextScale(float f) {
        if (this.textScale == f) {
            return;
        }
        this.textScale = f;
        // Only a real change drops the adapter's cache; setting an equal scale keeps it.
        this.adapter.cache = null;
    }

    @Override
    public final void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        LinearLayout linearLayout = this.contentLayout;
        int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewGroup.LayoutParams layoutParams = linearLayout.getChildAt(i).getLayoutParams();
            // Example: height 600 px and a 2 dp offset at density 3 (6 px) give (600 - 6) / 4 =
            // 148 px per row. The max keeps a row at least 1 px tall when the view is very short.
            layoutParams.height = Math.max(1, (getHeight() - ((int) ViewUtils.dpFloatToPx(this, this.params.keyShadowOffsetDp))) / this.visibleRows);
        }
        linearLayout.requestLayout();
    }
}
