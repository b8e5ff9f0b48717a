package cn.mivirix.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Typing on the keyboard, through the host's way in: the service, a focused editor, taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi", shadows = HostSystem.class)
public class TypingTest {
    /**
     * JUnit makes a new instance per test method, so each test gets its own host and fields.
     */
    private final HostExample host = new HostExample();

    /** Signed in, the gesture guide dismissed, in the given language. */
    private HostExample ready(String language) throws Exception {
        host.start(0);
        // Sign-in must come first; before it, typing reaches no editor text.
        host.signIn("typist@example.com");
        host.step("click 我知道了");
        if (language.equals("en")) {
            // Found by the key's id or tap behaviour; the keyboard starts in Chinese, so only
            // English needs the switch.
            host.step("tap switchLanguage");
        }
        return host;
    }

    @Test
    public void keyboardShowsWhenAnEditorGetsFocusBehindTheSignInGate() throws Exception {
        host.start(0);
        assertTrue(host.service.isInputViewShown());
        host.step("type hi");
        // Typed behind the sign-in gate, the letters never reach the editor.
        assertEquals("", host.text());
    }

    @Test
    public void englishLettersAndSpaceAreWritten() throws Exception {
        ready("en").step("type hello");
        host.step("tap space");
        assertEquals("hello ", host.text());
    }

    @Test
    public void chineseModeComposesWhatIsTyped() throws Exception {
        ready("zh").step("type nihao");
        // The composing state shows pinyin split by syllable, while the editor stays empty until
        // space commits "你好".
        assertEquals("ni'hao", host.service.controller.state.composing);
        assertEquals("", host.text());
        host.step("tap space");
        assertEquals("你好", host.text());
    }

    @Test
    public void enterRunsTheEditorsActionOrBreaksTheLine() throws Exception {
        ready("en");
        List<Integer> actions = new ArrayList<>();
        host.editor.setImeOptions(EditorInfo.IME_ACTION_SEND);
        host.editor.setOnEditorActionListener((v, id, e) -> actions.add(id));
        // Ime options reach the service only through a fresh EditorInfo, so the field is focused
        // again after setImeOptions.
        host.focus(InputType.TYPE_CLASS_TEXT);
        host.step("tap enter");
        assertEquals(List.of(EditorInfo.IME_ACTION_SEND), actions);
        // In a multi-line field, enter writes a newline instead of running the action.
        host.step("field multiline");
        host.step("type ab");
        host.step("tap enter");
        assertEquals("ab\n", host.text());
    }

    @Test
    public void backspaceDeletesAndSlidingBackUndoesTheDelete() throws Exception {
        ready("en").step("type abcdefgh");
        host.step("tap backspace");
        assertEquals("abcdefg", host.text());
        // Key, hold of 0 ms, then two key widths left; the number of characters removed is not
        // fixed, so the test measures it and checks the remaining prefix.
        host.slide("backspace", "0", "-2");
        int deleted = 7 - host.text().length();
        assertTrue(deleted > 1);
        assertEquals("abcdefg".substring(0, 7 - deleted), host.text());
        // Going back to the start before lifting undoes the delete: with 3 deleted, the text stays
        // "abcd".
        host.slide("backspace", "0", "-2", "0");
        assertEquals("abcdefg".substring(0, 7 - deleted), host.text());
    }

    @Test
    public void shiftOnceCapsLockAndAutoCapitalise() throws Exception {
        ready("en").step("tap shift");
        // Keys are found by their shown label, so "A" exists only while shift shows capitals, and
        // "b" proves shift lasted one letter.
        host.step("type Ab");
        host.step("tap shift");
        // A second tap locks capitals for both "C" and "D"; the next tap turns them off for "e".
        host.step("tap shift");
        host.step("type CD");
        host.step("tap shift");
        host.step("type e");
        assertEquals("AbCDe", host.text());
        host.editor.setText("");
        host.step("field sentence");
        host.step("type Hi");
        host.step("tap .");
        host.step("tap space");
        // In a sentence field, ". " brings capitals back, so the "S" key can be found.
        host.step("type So");
        assertEquals("Hi. So", host.text());
    }

    @Test
    public void symbolSlotsAndBack() throws Exception {
        ready("en").step("tap 123");
        assertEquals("symbols-en", host.service.controller.state.slot);
        host.step("type 1?");
        host.step("tap ABC");
        assertEquals("main", host.service.controller.state.slot);
        host.step("type a");
        assertEquals("1?a", host.text());
    }

    @Test
    public void languageKeySwitchesBetweenChineseAndEnglish() throws Exception {
        ready("zh");
        assertEquals("zh", host.service.controller.state.language);
        host.step("tap EN");
        assertEquals("en", host.service.controller.state.language);
        host.step("tap 中");
        assertEquals("zh", host.service.controller.state.language);
    }

    @Test
    public void longPressOffersThePopupsAlternates() throws Exception {
        // Holding without moving still writes the plain ".", and moving one key width right after
        // 600 ms picks ":" from the popup.
        ready("en").step("hold .");
        assertEquals(".", host.text());
        host.slide(".", "600", "1");
        assertEquals(".:", host.text());
    }

    @Test
    public void spaceTrackpadMovesTheCursor() throws Exception {
        ready("en").step("type hello");
        // Held 800 ms, then two key widths left, the cursor moves back from 5.
        host.slide("space", "800", "-2");
        assertTrue(host.editor.getSelectionStart() < 5);
    }

    @Test
    public void toolsTileHidesTheKeyboardBeforeLeaving() throws Exception {
        ready("en").step("tap 工具");
        // Hiding goes through requestHideSelf, which HostSystem turns into hideWindow.
        host.step("click 设置");
        assertFalse(host.service.isInputViewShown());
    }

    @Test
    public void swipingTheCandidateBarDownHidesTheKeyboard() throws Exception {
        // A 60 px pull down the bar leaves the keyboard open; 200 px hides it.
        ready("en").step("swipebar 60");
        assertTrue(host.service.isInputViewShown());
        host.step("type hello");
        host.step("swipebar 200");
        assertFalse(host.service.isInputViewShown());
    }
}
