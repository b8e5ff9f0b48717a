/*
 * Exercises the keyboard's panels and tools through the running service: emoji and kaomoji,
 * clipboard and phrases, theme, layout, height, floating mode, the input method picker, field
 * tools, the gesture guide and the sign-in gate. Views are located by their text or content
 * description with view and find, and shown collects the visible texts. drag sends raw
 * MotionEvents to the window and idles the host between them so touch handlers and timers run.
 * Results are read from the controller's panels and slot, the settings' SharedPreferences, and the
 * editor text. Picker replaces the system picker so its calls can be counted.
 */
package app.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.mivirix.ime.HostExample;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/**
 * The panels and keyboard tools, through the host's way in: the service, a focused editor, taps.
 * Native graphics, so that Paint.hasGlyph answers for emoji as a device's font does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi", shadows = {cn.mivirix.ime.HostSystem.class, PanelsTest.Picker.class})
public class PanelsTest {
    private final HostExample host = new HostExample();

    /** The system's input method picker, counted where the system would show it. */
    @Implements(android.view.inputmethod.InputMethodManager.class)
    public static class Picker extends ShadowInputMethodManager {
        /**
         * The count is static and never reset, so it carries across tests, and the test compares
         * it against the value it had before the click.
         */
        static int shown;

        @Implementation
        protected void showInputMethodPicker() {
            // Only counts the call; no picker dialog is shown.
            shown++;
        }
    }

    /** Signed in, the gesture guide dismissed. */
    private HostExample ready() throws Exception {
        // Unlike the English setup, this one keeps the default language.
        host.start(0);
        host.signIn("panels@example.com");
        host.step("click 我知道了");
        return host;
    }

    // Tests write these preferences directly to set up a mode and read them back to check what a
    // tool saved.
    private SharedPreferences prefs() {
        return host.service.settings.prefs;
    }

    // Collects the texts of visible TextViews under the keyboard view, depth first and in child
    // order.
    private List<String> shown() {
        List<String> out = new ArrayList<>();
        texts(host.service.keyboardView, out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so none of its texts are collected.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with empty text are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The first visible view under root showing or describing this text. */
    private View view(String text) {
        // The search starts at the window's root rather than at keyboardView, so views elsewhere
        // in the same window are found too.
        View found = find(host.service.keyboardView.getRootView(), text);
        if (found == null) {
            // Failing here names the missing text, rather than leaving a null for a later step to
            // trip over.
            throw new IllegalArgumentException("nothing shows " + text);
        }
        return found;
    }

    // Depth-first search; the first match in child order wins.
    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // && binds tighter than ||, so a view matches if it is a TextView with exactly this text,
        // or if any view's content description equals it. String.valueOf turns a null description
        // into "null".
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) || text.contentEquals(String.valueOf(v.getContentDescription()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * A finger on the view's centre: held holdMs, then moved by (dx, dy) px in 8 steps, then lifted;
     * the events go through the window as the host's key touches do.
     */
    private void drag(View v, float dx, float dy, long holdMs) {
        drag(v, 0.5f, dx, dy, holdMs);
    }

    /** As drag, starting at fx of the view's width. */
    private void drag(View v, float fx, float dx, float dy, long holdMs) {
        // The view's window position plus fx of its width gives the x where the finger goes down,
        // and its vertical centre gives the y.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() * fx;
        float y = at[1] + v.getHeight() / 2f;
        View window = v.getRootView();
        // All events share this down time as their downTime, which makes them a single gesture.
        long down = SystemClock.uptimeMillis();
        HostExample.send(window, MotionEvent.ACTION_DOWN, down, x, y);
        // A holdMs of 0 skips idling, so no long press is triggered.
        if (holdMs > 0) {
            host.idle(holdMs);
        }
        // Moves are sent only when there is a displacement, each a further eighth of it. For
        // example, dx of -200 gives moves at -25, -50 and so on up to -200.
        for (int i = 1; i <= 8 && (dx != 0 || dy != 0); i++) {
            host.idle(16);
            HostExample.send(window, MotionEvent.ACTION_MOVE, down, x + dx * i / 8f, y + dy * i / 8f);
        }
        // The finger lifts at the final point. The 200 ms afterwards lets click and settle
        // handling finish.
        host.idle(16);
        HostExample.send(window, MotionEvent.ACTION_UP, down, x + dx, y + dy);
        host.idle(200);
    }

    /** Shows the keyboard again, as the system does when the user taps the field after it hid. */
    private void reshow() throws Exception {
        // Showing the window alone is not enough; focus(0) binds the editor to the service again.
        host.service.showWindow(true);
        host.focus(0);
    }

    /** Slides the row showing text to the left and taps the action it uncovers. */
    private void swipeAndTap(String text, String action) {
        View item = view(text);
        // A leftward drag of half the keyboard's width, with no hold first.
        drag(item, -host.service.keyboardView.getWidth() / 2f, 0, 0);
        // The row must have slid left for its actions to be uncovered.
        assertTrue(item.getTranslationX() < 0);
        // The action is looked up under the row's parent, and the first match in depth order is
        // clicked.
        View found = find((View) item.getParent(), action);
        found.performClick();
        host.idle(100);
    }

    private List<String> panels() {
        // A copy, so later state changes don't alter the list the test compares.
        return new ArrayList<>(host.service.controller.state.panels);
    }

    // --- emoji and kaomoji ---

    @Test
    public void emojiTabsSwitchTapsWriteAndRecentsFill() throws Exception {
        // Swiping up on the 123 key opens the emoji panel, which is the only panel open.
        ready().step("swipeup 123");
        assertEquals(List.of("emoji"), panels());
        assertTrue(shown().contains("😀"));
        // A category tab replaces the grid, so the first category's emoji are no longer shown.
        host.step("click 人物与手势");
        assertTrue(shown().contains("👋"));
        assertFalse(shown().contains("😀"));
        host.step("click 👋");
        host.step("click 👌");
        assertEquals("👋👌", host.text());
        // The recents tab now holds the emoji just written.
        host.step("click 最近");
        assertTrue(shown().containsAll(List.of("👋", "👌")));
    }

    @Test
    public void skinTonePopupPicksAToneThatIsRememberedAfterARestart() throws Exception {
        ready().step("swipeup 123");
        host.step("click 人物与手势");
        // A long press opens the skin-tone popup, and idle(0) lets it appear before a tone is
        // clicked.
        assertTrue(view("👍").performLongClick());
        host.idle(0);
        host.step("click 👍🏽");
        assertEquals("👍🏽", host.text());
        // Tapping the plain emoji now writes the tone that was chosen.
        host.step("click 👍");
        assertEquals("👍🏽👍🏽", host.text());
        // The next process reads the tone and the recents back from the app's files.
        app.ime.AppServices.INSTANCE.usageLog.writer.submit(() -> { }).get();
        // Starting again, the tone and the recents have to come back from the app's files.
        host.start(0);
        host.step("swipeup 123");
        host.step("click 最近");
        assertTrue(shown().toString(), shown().contains("👍🏽"));
        host.step("click 人物与手势");
        host.step("click 👍");
        assertEquals("👍🏽", host.text());
    }

    @Test
    public void holdingDeleteOnTheEmojiPanelRepeats() throws Exception {
        host.start(0);
        host.editor.setText("abcdefghijkl");
        host.editor.setSelection(12);
        host.idle(0);
        host.signIn("panels@example.com");
        host.step("click 我知道了");
        host.step("swipeup 123");
        // The delete button has no label to search for, so it is reached two parents up from a
        // category tab, on EmojiPickerView.
        View delete = ((EmojiPickerView) view("人物与手势").getParent().getParent()).deleteButton;
        // A hold of 1500 ms with no movement, starting at the button's left edge.
        drag(delete, 0, 0, 1500);
        int left = host.text().length();
        // Repeat has to remove more than two characters. The rest must be a prefix of the
        // original, because deletion works back from the cursor at 12.
        assertTrue("left " + host.text(), left < 10);
        assertEquals("abcdefghijkl".substring(0, left), host.text());
        // The back button closes the emoji panel and leaves no panel open.
        host.step("click 返回");
        assertEquals(List.of(), panels());
    }

    @Test
    public void kaomojiPanelOffersAndWritesKaomoji() throws Exception {
        ready().step("tap 123");
        // From the 123 page, the ^_^ key opens the kaomoji panel.
        host.step("tap ^_^");
        assertEquals(List.of("kaomoji"), panels());
        assertTrue(shown().toString(), shown().containsAll(List.of("(^_^)", "(^o^)/")));
        host.step("click (^o^)/");
        assertEquals("(^o^)/", host.text());
    }

    @Test
    public void kaomojiLeftOpenOverTheT9NumberKeysIsWrittenAsTapped() throws Exception {
        ready();
        // commit writes the value synchronously, so the focus that follows builds the T9 layout.
        prefs().edit().putBoolean("t9", true).commit();
        host.focus(0);
        host.step("tap 123");
        host.step("tap 符");
        host.step("tap ^_^");
        // Going back and reopening numbers lands on the T9 number slot with the kaomoji panel
        // still open over it.
        host.step("tap 返回");
        host.step("tap 123");
        assertEquals("t9num", host.service.controller.state.slot);
        assertEquals(List.of("kaomoji"), panels());
        host.step("click (^o^)/");
        assertEquals("(^o^)/", host.text());
    }

    // --- clipboard and phrases ---

    private void copy(String text) {
        // The text is copied through the editor's own context-menu action, so the service sees a
        // real clipboard change.
        host.editor.setText(text);
        host.editor.selectAll();
        host.editor.onTextContextMenuItem(android.R.id.copy);
        // The field is cleared, so the text a later tap writes is checked on its own.
        host.editor.setText("");
        // Idling lets the clipboard listener record the clip.
        host.idle(0);
    }

    @Test
    public void copiedTextAppearsInTheClipboardAndTappingWritesIt() throws Exception {
        ready();
        copy("copied words");
        host.step("tap 工具");
        host.step("click 剪贴板");
        assertEquals(List.of("clipboard"), panels());
        assertTrue(shown().toString(), shown().contains("copied words"));
        host.step("click copied words");
        assertEquals("copied words", host.text());
        // Writing a clip also closes the panel.
        assertEquals(List.of(), panels());
    }

    @Test
    public void swipingAClipLeftDeletesIt() throws Exception {
        ready();
        copy("first clip");
        copy("second clip");
        host.step("tap 工具");
        host.step("click 剪贴板");
        // Only the swiped clip is removed; the other clip stays.
        swipeAndTap("first clip", "删除");
        assertFalse(shown().contains("first clip"));
        assertTrue(shown().contains("second clip"));
    }

    @Test
    public void aClipSavedAsPhraseAppearsUnderPhrasesAndCanBeRemoved() throws Exception {
        ready();
        copy("see you soon");
        host.step("tap 工具");
        host.step("click 剪贴板");
        // Saving the clip as a phrase runs in the background, and the following idle of 1000 ms
        // lets it finish before the phrases tab is opened.
        swipeAndTap("see you soon", "存为常用语");
        host.idle(1000);
        host.step("click 常用语");
        assertTrue(shown().toString(), shown().contains("see you soon"));
        swipeAndTap("see you soon", "删除");
        assertFalse(shown().contains("see you soon"));
    }

    @Test
    public void clipboardHistoryCanBeTurnedOff() throws Exception {
        ready();
        copy("older clip");
        host.step("tap 工具");
        host.step("click 剪贴板");
        // The history switch is found by its content description, because it shows no text.
        view("剪贴板历史开关").performClick();
        host.idle(100);
        assertFalse(prefs().getBoolean("clipboardHistory", true));
        // The × button closes the panel.
        host.step("click ×");
        copy("secret");
        host.step("tap 工具");
        host.step("click 剪贴板");
        // Without history only the current clip is offered, and nothing is kept.
        assertTrue(shown().contains("secret"));
        assertFalse(shown().contains("older clip"));
        // With history off, the static history list is left empty.
        assertTrue(app.ime.ClipboardHistory.history.isEmpty());
    }

    // --- quick tools ---

    @Test
    public void themeIsSwitchedAndFollowsTheSystemsDarkMode() throws Exception {
        ready().step("tap 工具");
        host.step("click 键盘主题");
        host.step("click 白粉");
        assertEquals("white-pink", prefs().getString("themeId", null));
        // The chosen theme is both saved and applied to the view.
        assertEquals("white-pink", host.service.keyboardView.getTheme().id);
        Configuration night = new Configuration(host.service.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        // A night-mode configuration switches the view to the dark counterpart of the saved theme,
        // while the saved id stays "white-pink".
        host.service.keyboardView.onConfigurationChanged(night);
        assertEquals("black-pink", host.service.keyboardView.getTheme().id);
    }

    @Test
    public void inputModeT9FullPinyinAndShuangpin() throws Exception {
        ready().step("tap 工具");
        host.step("click 键盘选择");
        host.step("click 九键");
        assertTrue(prefs().getBoolean("t9", false));
        // Picking 九键 moves the main slot to its T9 variant.
        assertEquals("main.t9", host.service.controller.state.slot);
        host.step("tap 工具");
        host.step("click 键盘选择");
        host.step("click 26 键 · 双拼");
        assertFalse(prefs().getBoolean("t9", true));
        assertEquals("shoudao", prefs().getString("pinyin", null));
        // Picking a 26-key layout turns T9 off and returns to the plain main slot. The pinyin
        // preference records the scheme.
        assertEquals("main", host.service.controller.state.slot);
        host.step("tap 工具");
        host.step("click 键盘选择");
        host.step("click 26 键 · 全拼");
        assertEquals("full", prefs().getString("pinyin", null));
    }

    @Test
    public void handwritingIsTurnedOnBehindThePrivacyConsent() throws Exception {
        ready().step("tap 工具");
        host.step("click 26键手写，已关闭");
        assertFalse(prefs().getBoolean("handwriting", false));
        // Without privacy consent the setting is left off, a hint is shown, and the keyboard is
        // hidden.
        assertEquals("请先同意隐私政策", host.service.controller.state.hint.text);
        assertFalse(host.service.isInputViewShown());
        // With consent, turning it on waits for the handwriting model, which no pack has installed here.
        host.service.settings.acceptPrivacy();
        // The keyboard hid, so it must be shown again before the tools can be tapped.
        reshow();
        host.step("tap 工具");
        host.step("click 26键手写，已关闭");
        // The hint appears only once the model check is done, so the test polls for it.
        host.until(() -> host.service.controller.state.hint != null);
        assertEquals("请先下载手写模型，下载完成后再开启", host.service.controller.state.hint.text);
        assertFalse(prefs().getBoolean("handwriting", false));
        // Turning it off needs no consent.
        prefs().edit().putBoolean("handwriting", true).apply();
        // Shown again so that the tool's label reads as already on.
        reshow();
        host.step("tap 工具");
        host.step("click 26键手写，已开启");
        host.until(() -> !prefs().getBoolean("handwriting", true));
        assertFalse(prefs().getBoolean("handwriting", true));
    }

    @Test
    public void keyboardHeightAndBottomOffsetAreAdjustedAndSaved() throws Exception {
        ready();
        // The key grid's height before adjusting, for comparison at the end.
        int keys = host.grid().getHeight();
        host.step("tap 工具");
        host.step("click 调节键盘");
        View height = null;
        View offset = null;
        // The slider labels start with these words and go on with their current values, so they
        // are matched by prefix and then looked up by their full text.
        for (String s : shown()) {
            if (s.startsWith("键盘高度")) height = view(s);
            if (s.startsWith("底部距离")) offset = view(s);
        }
        // Dragging up 200 px raises the height, and dragging the offset up 100 px raises the
        // bottom distance.
        drag(height, 0, -200, 0);
        drag(offset, 0, -100, 0);
        host.step("click 完成");
        assertTrue(prefs().getInt("heightPercent", 100) > 100);
        assertTrue(prefs().getInt("bottomOffsetDp", 0) > 0);
        assertEquals(List.of(), panels());
        host.idle(100);
        // After the relayout the grid is taller than before.
        assertTrue(host.grid().getHeight() > keys);
    }

    @Test
    public void floatingKeyboardIsTurnedOnAndDraggedAndResized() throws Exception {
        ready().step("tap 工具");
        host.step("click 悬浮键盘");
        assertTrue(prefs().getBoolean("floatingPortrait", false));
        // Turning on floating mode hides the docked keyboard. reshow then brings it back inside
        // panelLayout.
        assertFalse(host.service.isInputViewShown());
        reshow();
        assertNotNull(host.service.panelLayout);
        assertTrue(host.service.panelLayout.isShown());
        View bar = view("拖动键盘");
        // Dragging the bar up moves the saved y fraction below its default of 1.
        drag(bar, 0, -300, 0);
        float y = prefs().getFloat("floatingY", 1f);
        assertTrue("y " + y, y < 1f);
        View corner = view("拖动键盘，右下角调大小");
        // Starting at 0.95 of the width puts the finger near the right edge, where the corner
        // resize takes the drag.
        drag(corner, 0.95f, -100, -100, 0);
        assertTrue(prefs().contains("floatingScalePortrait"));
        // In portrait only the portrait scale is saved.
        assertFalse(prefs().contains("floatingScaleLandscape"));
    }

    @Test
    public void theImePickerIsShown() throws Exception {
        ready().step("tap 工具");
        // The counter's value before the click, since it is shared across tests.
        int before = Picker.shown;
        host.step("click 切换输入法");
        assertEquals(before + 1, Picker.shown);
        // Opening the picker also hides the keyboard.
        assertFalse(host.service.isInputViewShown());
    }

    // --- field tools, guide and sign-in ---

    @Test
    public void copyTheWholeField() throws Exception {
        ready();
        host.editor.setText("all of it");
        host.idle(0);
        // The whole-field copy is reached through the 123 page and its "more" menu.
        host.step("tap 123");
        host.step("tap 更多");
        host.step("tap 复制全文");
        android.content.ClipboardManager clipboard = host.service.getSystemService(android.content.ClipboardManager.class);
        // The clip may arrive later, so the test polls for it.
        host.until(clipboard::hasPrimaryClip);
        assertEquals("all of it", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void clearTheFieldAndRestoreIt() throws Exception {
        ready();
        host.editor.setText("keep this");
        host.editor.setSelection(9);
        host.idle(0);
        // A touch on backspace with -1 as its first argument empties the field, and one with 1
        // restores the text.
        host.touchKey("backspace", -1, 0);
        host.until(() -> host.text().isEmpty());
        assertEquals("", host.text());
        host.touchKey("backspace", 1, 0);
        host.until(() -> !host.text().isEmpty());
        assertEquals("keep this", host.text());
    }

    @Test
    public void gestureGuideShowsOnceAfterSignIn() throws Exception {
        host.start(0);
        host.signIn("guide@example.com");
        assertTrue(shown().contains("我知道了"));
        host.step("click 我知道了");
        // Dismissing the guide removes it, and refocusing does not bring it back.
        assertFalse(shown().contains("我知道了"));
        host.focus(0);
        assertFalse(shown().contains("我知道了"));
    }

    @Test
    public void signInGateShowsUntilSignedIn() throws Exception {
        host.start(0);
        // After logout, refocusing shows the sign-in gate. It may take a moment to appear, hence
        // the poll.
        app.ime.AppServices.INSTANCE.getSessionManager(host.service).logout();
        host.focus(0);
        host.until(() -> shown().contains("去登录"));
        assertTrue(shown().contains("去登录"));
        host.signIn("gate@example.com");
        // Signing in takes the gate away.
        assertFalse(shown().contains("去登录"));
    }
}
