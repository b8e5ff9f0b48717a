/*
 * Serves several roles chosen by mode, with owner holding the object each role needs. open2
 * ignores mode and opens a file under the spec/ assets of the activity in owner. In c, mode 1
 * computes one waveform sample from the noise array in owner, mode 2 reports whether a TTS engine
 * supports a locale, mode 3 builds a key label view for a pinyin keyboard, and any other mode
 * builds a reading chip for a horizontal tab strip.
 */
package app.bridge;

import android.speech.tts.TextToSpeech;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.action.Params;

import app.emoji.HorizontalTabView;
import app.emoji.PinyinKeyboardView;
import app.emoji.ViewUtils;

import app.ime.TtsSpeaker;

import app.keyboard.spec.AssetOpener;

import app.io.UpdateHelper;

import cn.mivirix.app.ShellActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import kotlin.jvm.internal.Intrinsics;

/** 按 mode 分派：打开资源文件、生成波形样本、检查 TTS 语言、生成文字视图。 */
public final class SpeechAndViewHelper implements AssetOpener, C.p_2 {

    public final int mode;
    public final Object owner;

    /**
     * owner must match its use: a ShellActivity for open2, a double[] for mode 1, a TtsSpeaker for
     * mode 2, a PinyinKeyboardView for mode 3 and a HorizontalTabView otherwise. A mismatch fails
     * with ClassCastException.
     */
    public SpeechAndViewHelper(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public InputStream open2(String path) throws IOException {
        ShellActivity shellActivity = (ShellActivity) this.owner;
        List list = ShellActivity.sizeLabels;
        Intrinsics.checkNotNullParameter(path, "path");

        // Paths are relative to spec/, so "a.json" opens spec/a.json.
        InputStream open = shellActivity.getAssets().open("spec/".concat(path));
        Intrinsics.checkNotNullExpressionValue(open, "open(...)");
        return open;
    }

    @Override
    public Object c(Object first, Object second) {
        switch (this.mode) {
            case 1: {
                int index = (Integer) first;
                double value = (Double) second;
                double[] v = (double[]) this.owner;
                // Mixes two decayedDelta terms, the second weighted 0.6, with a sine tone under
                // the envelope exp(-value/0.006)·0.5. At value 0 the envelope is 0.5 and the sine
                // is 0, so the result is just the two delta terms.
                double direct = UpdateHelper.decayedDelta(v, index, value, 0.0, 0.0015);
                double sum = UpdateHelper.decayedDelta(v, index, value, 0.014, 0.002) * 0.6 + direct;
                double envelope = Math.exp(-value / 0.006) * 0.5;
                return Math.sin(value * 1005.3096491487338) * envelope + sum;
            }
            case 2: {
                kotlin.Pair pair = (kotlin.Pair) first;
                Locale locale = (Locale) second;
                Intrinsics.checkNotNullParameter(pair, "<destruct>");
                Intrinsics.checkNotNullParameter(locale, "locale");

                String node = (String) pair.getFirst();
                TextToSpeech textToSpeech = (TextToSpeech) pair.getSecond();
                HashSet failedPairs = ((TtsSpeaker) this.owner).failedPairs;
                String languageTag = locale.toLanguageTag();

                // A locale already recorded as failed for this engine node is reported as
                // unavailable without asking the engine.
                boolean failed = failedPairs.contains(new kotlin.Pair(node, languageTag));
                boolean available = false;
                if (!failed) {
                    Object outcome;
                    try {
                        // isLanguageAvailable returns a non-negative code for a supported
                        // language. Any exception it throws is captured and treated as
                        // unavailable.
                        outcome = textToSpeech.isLanguageAvailable(locale) >= 0;
                    } catch (Throwable e) {
                        outcome = new kotlin.Result.Failure(e);
                    }
                    if ((Boolean) (outcome instanceof kotlin.Result.Failure ? Boolean.FALSE : outcome)) {
                        available = true;
                    }
                }
                return available;
            }
            case 3: {
                String text = (String) first;
                ((Boolean) second).getClass();
                Intrinsics.checkNotNullParameter(text, "text");

                PinyinKeyboardView keyboardView = (PinyinKeyboardView) this.owner;
                TextView textView = new TextView(keyboardView.getContext());
                textView.setText(text);
                textView.setTypeface(keyboardView.typeface);
                Params params = keyboardView.params;
                // 2 is COMPLEX_UNIT_SP, and the size is the function-key sp value times the view's
                // text scale. 17 is Gravity.CENTER.
                textView.setTextSize(2, params.functionKeySp * keyboardView.textScale);
                textView.setGravity(17);
                // The view is full width. Its height is the keyboard height minus the shadow
                // offset in px, divided by visibleRows, and at least 1 px. For example, 400 px
                // with an 8 px offset and 4 rows gives 98 px.
                textView.setLayoutParams(new LinearLayout.LayoutParams(-1,
                        Math.max(1, (keyboardView.getHeight() -
                                (int) ViewUtils.dpFloatToPx(keyboardView, params.keyShadowOffsetDp))
                                / keyboardView.visibleRows)));
                return textView;
            }
            default: {
                String text = (String) first;
                ((Boolean) second).booleanValue();
                Intrinsics.checkNotNullParameter(text, "text");

                HorizontalTabView horizontalTabView = (HorizontalTabView) this.owner;
                TextView textView2 = new TextView(horizontalTabView.getContext());
                textView2.setText(text);
                textView2.setTypeface(horizontalTabView.typeface);
                Params params2 = horizontalTabView.params;
                // 1 is COMPLEX_UNIT_DIP, so reading chips are sized in dp, unlike the sp-sized
                // labels of mode 3.
                textView2.setTextSize(1, params2.readingTextDp * horizontalTabView.textScale);
                textView2.setGravity(17);
                int padding = ViewUtils.dpToPx(textView2, params2.readingChipPaddingHDp);
                textView2.setPadding(padding, 0, padding, 0);
                // The chip wraps its width and fills the strip's height, with a right margin as
                // the gap to the next chip.
                LinearLayout.LayoutParams f3 = new LinearLayout.LayoutParams(-2, -1);
                f3.rightMargin = ViewUtils.dpToPx(textView2, params2.readingChipGapDp);
                textView2.setLayoutParams(f3);
                return textView2;
            }
        }
    }
}
