/*
 * Builds the whole view tree once in the constructor: a header row with the title and a 44 dp
 * close button, then a scroll view holding a vertical stack of source text, result, speak button,
 * hint and retry button. Afterwards showResult is the only method that changes content. It shows
 * or hides each section depending on whether its argument is null, so the same panel can display
 * any combination of source, result, hint and retry. resultLanguage holds a language code, "en" by
 * default, exposed through a getter and setter.
 */
package app.emoji;

import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.bridge.LazyAction;
import keyboard.ClickDispatcher;
import keyboard.EditorEventHandler;

/**
 * Translation overlay that fills its parent: a translucent backdrop with the card panel on top.
 * The close button, backdrop, speak button and result text each get a ActionClickListener
 * with their own kind, 0 to 3.
 */
public final class TranslatePanel extends FrameLayout {
    public static final int STABILITY = 0;
    public final EditorEventHandler emitter;
    public final LinearLayout panel;
    public final TextView titleView;
    public final TextView closeButton;
    public final TextView sourceText;
    public final TextView resultText;
    /**
     * The last result passed to showResult, or null when no result was given; it is also set when
     * the result is null.
     */
    public String translation;
    public final TextView speakButton;
    public final TextView hintText;
    public final TextView retryButton;
    /**
     * Language code for the result, set to "en" in the constructor and changed only through
     * setResultLanguage.
     */
    public String resultLanguage;

    public TranslatePanel(ContextWrapper ctx, EditorEventHandler emitter) {
        super(ctx);
        this.emitter = emitter;

        this.panel = new LinearLayout(ctx);
        // 1 is LinearLayout.VERTICAL; unit 1 in the setTextSize calls below is dip, so text sizes
        // scale with display density.
        this.panel.setOrientation(1);
        this.titleView = new TextView(ctx);
        this.titleView.setText("翻译");
        this.titleView.setTextSize(1, 15.0F);
        // Style 1 is bold, applied on top of the view's current typeface rather than replacing it.
        this.titleView.setTypeface(this.titleView.getTypeface(), 1);
        this.closeButton = new TextView(ctx);
        this.closeButton.setText("×");
        this.closeButton.setGravity(17);
        this.closeButton.setTextSize(1, 22.0F);
        this.closeButton.setContentDescription("关闭翻译");
        this.closeButton.setOnClickListener(new ActionClickListener(this, 0));
        this.sourceText = new TextView(ctx);
        // The source text is limited to three lines, and longer input is cut with an ellipsis at
        // the end.
        this.sourceText.setMaxLines(3);
        this.sourceText.setEllipsize(TextUtils.TruncateAt.END);
        this.sourceText.setTextSize(1, 13.0F);
        this.sourceText.setPadding(ViewUtils.dpToPx(this.sourceText, 14), ViewUtils.dpToPx(this.sourceText, 10), ViewUtils.dpToPx(this.sourceText, 14), ViewUtils.dpToPx(this.sourceText, 10));
        this.resultText = new TextView(ctx);
        this.resultText.setTextSize(1, 14.0F);
        this.resultText.setPadding(ViewUtils.dpToPx(this.resultText, 14), ViewUtils.dpToPx(this.resultText, 12), ViewUtils.dpToPx(this.resultText, 14), ViewUtils.dpToPx(this.resultText, 12));
        this.resultText.setContentDescription("译文（点击替换输入框内容）");
        this.hintText = new TextView(ctx);
        this.hintText.setGravity(17);
        this.hintText.setTextSize(1, 13.0F);
        this.hintText.setPadding(ViewUtils.dpToPx(this.hintText, 4), ViewUtils.dpToPx(this.hintText, 32), ViewUtils.dpToPx(this.hintText, 4), ViewUtils.dpToPx(this.hintText, 12));
        // Despite its role as the scroll view's only child, this layout is vertical and stacks
        // source, result, speak, hint and retry one below another.
        LinearLayout buttonRow = new LinearLayout(ctx);
        buttonRow.setOrientation(1);
        buttonRow.setPadding(ViewUtils.dpToPx(buttonRow, 16), ViewUtils.dpToPx(buttonRow, 2), ViewUtils.dpToPx(buttonRow, 16), ViewUtils.dpToPx(buttonRow, 16));
        this.speakButton = new TextView(ctx);
        this.speakButton.setText("朗读译文");
        this.speakButton.setGravity(17);
        this.speakButton.setTextSize(1, 13.0F);
        this.speakButton.setPadding(ViewUtils.dpToPx(this.speakButton, 12), ViewUtils.dpToPx(this.speakButton, 6), ViewUtils.dpToPx(this.speakButton, 12), ViewUtils.dpToPx(this.speakButton, 6));
        this.retryButton = new TextView(ctx);
        this.retryButton.setText("重试");
        this.retryButton.setGravity(17);
        this.retryButton.setTextSize(1, 13.0F);
        this.retryButton.setPadding(ViewUtils.dpToPx(this.retryButton, 16), ViewUtils.dpToPx(this.retryButton, 6), ViewUtils.dpToPx(this.retryButton, 16), ViewUtils.dpToPx(this.retryButton, 6));
        // 8 is GONE: retry stays hidden until showResult receives a non-null retry action.
        this.retryButton.setVisibility(8);
        this.resultLanguage = "en";
        // Translucent black backdrop at alpha 72 of 255, about 28 percent.
        this.setBackgroundColor(Color.argb(72, 0, 0, 0));
        this.setOnClickListener(new ActionClickListener(this, 1));
        // Keeps taps on the panel itself from reaching the dismissing backdrop
        this.panel.setClickable(true);
        this.setContentDescription("翻译面板");
        LinearLayout header = new LinearLayout(ctx);
        header.setOrientation(0);
        header.setGravity(16);
        header.setPadding(ViewUtils.dpToPx(header, 16), 0, ViewUtils.dpToPx(header, 4), 0);
        // Width 0 with weight 1 gives the title all header width left after the fixed 44 dp close
        // button.
        header.addView(this.titleView, new LinearLayout.LayoutParams(0, -2, 1.0F));
        header.addView(this.closeButton, new LinearLayout.LayoutParams(ViewUtils.dpToPx(this, 44), ViewUtils.dpToPx(this, 44)));
        this.panel.addView(header, new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(this, 48)));
        ScrollView scrollView = new ScrollView(ctx);
        scrollView.addView(buttonRow, new ViewGroup.LayoutParams(-1, -2));
        // Height 0 with weight 1 makes the scroll view fill whatever panel height remains below
        // the 48 dp header.
        this.panel.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        this.addView(this.panel, new FrameLayout.LayoutParams(-1, -1));
        buttonRow.addView(this.sourceText, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams resultParams = new LinearLayout.LayoutParams(-1, -2);
        resultParams.topMargin = ViewUtils.dpToPx(this, 8);
        buttonRow.addView(this.resultText, resultParams);
        LinearLayout.LayoutParams speakParams = new LinearLayout.LayoutParams(-2, -2);
        speakParams.topMargin = ViewUtils.dpToPx(this, 8);
        // 8388613 is Gravity.END, so the speak button sits at the trailing edge of the column.
        speakParams.gravity = 8388613;
        buttonRow.addView(this.speakButton, speakParams);
        this.speakButton.setOnClickListener(new ActionClickListener(this, 2));
        buttonRow.addView(this.hintText, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(-2, -2);
        // Gravity 1 centres the retry button horizontally.
        retryParams.gravity = 1;
        buttonRow.addView(this.retryButton, retryParams);
        this.resultText.setOnClickListener(new ActionClickListener(this, 3));
    }

    /**
     * Each nullable argument controls its own section, where 0 is VISIBLE and 8 is GONE. For
     * example, showResult("hi", null, "wait", null) shows only the source and hint, while the
     * result, speak button and retry are hidden. The speak button follows result, because there is
     * nothing to read without one.
     */
    public final void showResult(String source, String result, String hint, LazyAction retry) {
        this.translation = result;
        this.sourceText.setVisibility(source != null ? 0 : 8);
        this.sourceText.setText(source);
        this.resultText.setVisibility(result != null ? 0 : 8);
        this.resultText.setText(result);
        this.speakButton.setVisibility(result != null ? 0 : 8);
        this.hintText.setVisibility(hint != null ? 0 : 8);
        this.hintText.setText(hint);
        this.retryButton.setVisibility(retry != null ? 0 : 8);
        // A fresh ClickDispatcher of kind 4 wrapping retry is attached on every call, even when
        // retry is null and the button is hidden.
        this.retryButton.setOnClickListener(new ClickDispatcher(4, retry));
    }

    public final String getResultLanguage() {
        return this.resultLanguage;
    }

    public final void setResultLanguage(String resultLanguage) {
        this.resultLanguage = resultLanguage;
    }
}
