/*
 * Drives Chinese typing end to end through one HostExample. Each test starts the host, signs in
 * and dismisses the gesture guide through ready, then sends text steps such as type, tap and pick.
 * It then checks the candidate bar, the editor text and the controller's composing string. Every
 * helper that changes input waits in quiet, which alternates between draining the engine's worker
 * handler and settling the main thread until the engine's history id repeats and matches the
 * controller state's generation. Preferences change through set, which commits them and refocuses
 * field 0 before the next keystroke.
 */
package app.ime.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import cn.mivirix.ime.HostExample;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Chinese input through the host's way in: the service, a focused editor, taps on the keyboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi", shadows = cn.mivirix.ime.HostSystem.class)
public class ChineseInputTest {
    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own host.
     */
    private final HostExample host = new HostExample();

    /** Signed in, the gesture guide dismissed, in Chinese mode. */
    private HostExample ready() throws Exception {
        host.start(0);
        host.signIn("zh@example.com");
        host.step("click 我知道了");
        // Returning the host lets a test chain a step straight after, as the shuangpin test does
        // with the quick tools.
        return host;
    }

    private SharedPreferences prefs() {
        return host.service.settings.prefs;
    }

    /** Sets preferences as the settings shell would, then refocuses the field so the service applies them. */
    private void set(String key, Object value) throws Exception {
        SharedPreferences.Editor e = prefs().edit();
        // The value must be a Boolean or a String; any other type fails the String cast with a
        // ClassCastException.
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else {
            e.putString(key, (String) value);
        }
        // commit writes synchronously, unlike apply, so the values are stored before the field is
        // refocused.
        e.commit();
        // settle runs the work the refocus posted, so the caller's next step sees the new
        // settings.
        host.focus(0);
        host.settle();
    }

    private String composing() {
        return host.service.controller.state.composing;
    }

    /**
     * Waits, as a user looks before tapping, until the engine's last results are on the candidate bar:
     * the worker's latest candidate list is the one the bar shows, and it stays so for a moment.
     */
    private void quiet() throws Exception {
        // A return needs the same history id on two passes in a row, with the controller showing
        // that id as its generation. After 100 passes the loop ends without failing, and the
        // following assertions report any lag.
        int last = -1;
        for (int i = 0; i < 100; i++) {
            CountDownLatch drained = new CountDownLatch(1);
            // A Handler runs its queue in order, so once this posted countdown runs, every task
            // queued on the worker before it has run too.
            host.service.zh.workerHandler.post(drained::countDown);
            // The await result is ignored: a worker busy for more than 2 s only wastes this pass.
            drained.await(2, TimeUnit.SECONDS);
            host.settle();
            int id = host.service.zh.historyId;
            // Example: passes that read ids 7, 8, 8, with generation 8, return on the third pass.
            if (id == last && id == host.service.controller.state.generation) {
                return;
            }
            last = id;
        }
    }

    /** Types these letters and waits for their candidates. */
    private void type(String letters) throws Exception {
        host.step("type " + letters);
        quiet();
    }

    /** Taps a key and waits for what it does. */
    private void tap(String key) throws Exception {
        host.step("tap " + key);
        quiet();
    }

    /** Taps T9 keys for these digits, by the letters they show. */
    private void t9(String digits) throws Exception {
        // Indexed by digit value; digits 0 and 1 give an empty label. Example: "64426" taps MNO,
        // GHI, GHI, ABC, MNO.
        String[] keys = {"", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
        for (char d : digits.toCharArray()) {
            // d - '0' turns the digit character into the array index; a non-digit such as 'a'
            // gives 49 and throws ArrayIndexOutOfBoundsException.
            host.step("tap " + keys[d - '0']);
        }
        // The helper waits once, after all the taps, not after each tap.
        quiet();
    }

    /** Picks the candidate showing this word. */
    private void pick(String word) throws Exception {
        // Waits first, so the list searched is the engine's latest and not one that a pending
        // update will replace.
        quiet();
        int i = host.candidates().indexOf(word);
        assertTrue(word + " in " + host.candidates(), i >= 0);
        // Candidates are picked by 1-based position: indexOf's 0 becomes "pick 1". With
        // duplicates, the first match is used.
        host.step("pick " + (i + 1));
        quiet();
    }

    /** Commits a word by typing its letters and picking it (a user's pick the engine learns). */
    private void typeAndPick(String letters, String word) throws Exception {
        type(letters);
        pick(word);
    }

    // --- pinyin ---

    @Test
    public void pinyinShowsCandidatesAndSpaceOrATapCommits() throws Exception {
        ready();
        type("nihao");
        assertEquals("你好", host.candidates().get(0));
        // Space commits the first candidate.
        tap("space");
        assertEquals("你好", host.text());
        type("zhongguo");
        assertTrue(host.candidates().contains("中国"));
        pick("中国");
        assertEquals("你好中国", host.text());
        assertEquals("", composing());
    }

    @Test
    public void pickingAWordForPartOfTheInputKeepsTheRestComposing() throws Exception {
        ready();
        type("nihaozhongguo");
        pick("你好");
        // The pick covers only the nihao part, so nothing reaches the editor yet: the picked word
        // stays at the head of the composition and the rest is still pinyin.
        assertEquals("", host.text());
        assertTrue(composing(), composing().startsWith("你好"));
        assertTrue(composing(), composing().contains("zhong"));
        assertEquals("中国", host.candidates().get(0));
        // Space commits the picked part together with the top candidate for the rest.
        tap("space");
        assertEquals("你好中国", host.text());
    }

    // --- T9 ---

    @Test
    public void t9DigitsShowCandidatesAndReadings() throws Exception {
        ready();
        set("t9", true);
        // Turning t9 on switches the controller's layout slot. This is checked before any key is
        // tapped by its T9 label.
        assertEquals("main.t9", host.service.controller.state.slot);
        t9("64426");
        assertEquals("你好", host.candidates().get(0));
        // readings holds the spellings the digits can stand for; "64" can be ni or mi.
        assertTrue(String.valueOf(host.service.controller.state.readings), host.service.controller.state.readings.contains("ni"));
        tap("space");
        assertEquals("你好", host.text());
    }

    @Test
    public void t9PickingAReadingNarrowsTheCandidates() throws Exception {
        ready();
        set("t9", true);
        t9("64");
        assertTrue(host.service.controller.state.readings.contains("mi"));
        // Clicking the mi reading fixes the first syllable, so 你, read ni, drops out of the
        // candidates.
        host.step("click mi");
        quiet();
        assertTrue(composing(), composing().startsWith("mi"));
        List<String> cands = host.candidates();
        assertFalse(cands.toString(), cands.contains("你"));
        assertTrue(cands.toString(), cands.contains("米") || cands.contains("迷"));
        tap("space");
        // cands was captured before space, so this checks that space commits the first candidate
        // shown at that moment.
        assertEquals(cands.get(0), host.text());
    }

    // --- shuangpin ---

    @Test
    public void shuangpinSchemeChosenInTheQuickTools() throws Exception {
        // The three steps open the tools, open the keyboard picker and choose the 26-key shuangpin
        // layout; settle lets the switch finish before typing.
        ready().step("tap 工具");
        host.step("click 键盘选择");
        host.step("click 26 键 · 双拼");
        host.settle();
        type("nihc");
        assertEquals("你好", host.candidates().get(0));
        tap("space");
        assertEquals("你好", host.text());
        type("vsgo");
        assertEquals("中国", host.candidates().get(0));
    }

    // --- fuzzy pinyin ---

    @Test
    public void fuzzyPinyinFollowsTheSettings() throws Exception {
        // Each case is cleared before the setting changes, so the refocus in set starts from an
        // empty composition.
        ready();
        set("accentFlat", true);
        // With accentFlat on, z also matches zh, so zongguo reaches 中国.
        type("zongguo");
        assertTrue(host.candidates().toString(), host.candidates().contains("中国"));
        clear();
        set("accentFlat", false);
        type("zongguo");
        assertFalse(host.candidates().toString(), host.candidates().contains("中国"));
        clear();
        set("accentNasal", true);
        // With accentNasal on, in and ing match each other, so jingtian reaches 今天.
        type("jingtian");
        assertTrue(host.candidates().toString(), host.candidates().contains("今天"));
        clear();
        set("accentNasal", false);
        type("jingtian");
        assertFalse(host.candidates().toString(), host.candidates().contains("今天"));
    }

    /** Backspaces the composition away. */
    private void clear() throws Exception {
        // At most 20 backspaces. The loop stops once composing is empty, and the assertion fails
        // if 20 were not enough.
        for (int i = 0; i < 20 && !composing().isEmpty(); i++) {
            tap("backspace");
        }
        assertEquals("", composing());
    }

    // --- typo repair ---

    @Test
    public void typoRepairOffersTheRepairedSpelling() throws Exception {
        ready();
        // Two keys swapped: "zhnogguo" is repaired to "zhongguo".
        type("zhnogguo");
        assertEquals("中国", host.candidates().get(0));
        tap("space");
        assertEquals("中国", host.text());
    }

    // --- learning ---

    @Test
    public void pickedWordsAreLearnedAndRise() throws Exception {
        ready();
        type("tamen");
        // Before any pick, 他们 leads. clear drops the composition without committing, so only the
        // pick below is learned.
        assertEquals("他们", host.candidates().get(0));
        clear();
        typeAndPick("tamen", "她们");
        type("tamen");
        assertEquals("她们", host.candidates().get(0));
    }

    @Test
    public void backspacingThroughAWordJustPickedUnlearnsIt() throws Exception {
        ready();
        typeAndPick("tamen", "她们");
        assertEquals("她们", host.text());
        // Two backspaces delete the two committed characters. Deleting a just-picked word this way
        // takes back what was learned, so 他们 leads again.
        tap("backspace");
        tap("backspace");
        assertEquals("", host.text());
        type("tamen");
        assertEquals("他们", host.candidates().get(0));
    }

    @Test
    public void picksAreWrittenToTheSharedPicksFile() throws Exception {
        ready();
        typeAndPick("tamen", "她们");
        // The app's pick store (its folder is kept for the process, as on a phone).
        File dir = app.ime.AppServices.INSTANCE.getSharedSession(host.service).value;
        List<String> lines = new ArrayList<>();
        // listFiles gives null when dir is not a readable directory; the loop then reads nothing
        // and the final assertion fails.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // Every file in the folder must be named picks-*.tsv.
            assertTrue(files[i].getName(), files[i].getName().matches("picks-.*\\.tsv"));
            lines.addAll(Files.readAllLines(files[i].toPath(), StandardCharsets.UTF_8));
        }
        // Tab-separated fields: the word, the pinyin with an apostrophe between syllables, and 1
        // after this single pick.
        assertTrue(lines.toString(), lines.contains("她们\tta'men\t1"));
    }

    // --- English in Chinese mode ---

    @Test
    public void englishWordsTypedInChineseMode() throws Exception {
        ready();
        type("hello");
        assertTrue(host.candidates().toString(), host.candidates().contains("hello"));
        pick("hello");
        // trim allows for a space that the commit may add around the word.
        assertEquals("hello", host.text().trim());
    }
}
