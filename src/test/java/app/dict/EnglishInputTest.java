/*
 * Drives English typing through HostExample's scripted steps, such as type, tap, pick, click and
 * wait, on a service that ready has signed in and switched to English. Each test then checks the
 * candidate strip, the editor text or a file the service writes. The tests cover completion,
 * next-word prediction, correction on space, blocked words, learning, the sum after "=", mail
 * domains after "@", clipboard pasting and emoji. The last test calls readWordIndex directly and
 * expects it to reject a malformed header with a fixed message.
 */
package app.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.InputType;
import cn.mivirix.ime.HostExample;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** English input through the host's way in: prediction, correction, blocklist, learning, inline helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi", shadows = cn.mivirix.ime.HostSystem.class)
public class EnglishInputTest {
    /**
     * JUnit creates a fresh instance for each test method, so each test starts with its own host.
     */
    private final HostExample host = new HostExample();

    /** Signed in, the gesture guide dismissed, in English, the lexicon loaded. */
    private HostExample ready() throws Exception {
        // The order matters: start the service, sign in, dismiss the guide, switch to English,
        // then settle so the lexicon is loaded before anything is typed.
        host.start(0);
        host.signIn("typist@example.com");
        host.step("click 我知道了");
        host.step("tap switchLanguage");
        host.settle();
        return host;
    }

    /**
     * Runs each script line in the order given.
     */
    private void steps(String... lines) throws Exception {
        for (String line : lines) {
            host.step(line);
        }
    }

    @Test
    public void aPrefixOffersCompletionsAndAWordItsNextWords() throws Exception {
        ready();
        steps("type hel");
        // The completions come first and the typed prefix itself is last.
        assertEquals(List.of("help", "hello", "held", "helpful", "helmet", "hel"), host.candidates());
        // pick is 1-based, so this commits "hello" with a trailing space, after which the strip
        // shows next words for it.
        steps("pick 2");
        assertEquals("hello ", host.text());
        assertEquals(List.of("world", "there", "everyone"), host.candidates());
        steps("pick 1");
        assertEquals("hello world ", host.text());
    }

    @Test
    public void spaceCorrectsAMisspeltWord() throws Exception {
        ready();
        // Each tap of space replaces the misspelt word before it, so both errors are gone from the
        // final text.
        steps("type teh", "tap space", "type wrold", "tap space");
        assertEquals("the world ", host.text());
    }

    @Test
    public void aBlockedWordIsNeverOffered() throws Exception {
        ready();
        steps("type dam");
        assertTrue(host.candidates().contains("damage"));
        assertFalse(host.candidates().contains("damn"));
        // Three backspaces erase "dam" before "the" is typed. The next words after "the" must also
        // leave out blocked words.
        steps("tap backspace", "tap backspace", "tap backspace", "type the", "tap space");
        assertEquals(List.of("same", "best", "world"), host.candidates());
    }

    @Test
    public void committedWordsAreLearnedAndRise() throws Exception {
        ready();
        steps("type hel");
        assertEquals("help", host.candidates().get(0));
        // After "hello" is committed once, it moves ahead of "help" for the same prefix.
        steps("pick 2", "type hel");
        assertEquals("hello", host.candidates().get(0));
        // The wait of 3500 ms lets the learned counts reach english_learning.tsv, which holds one
        // word, a tab and its count per line.
        steps("wait 3500");
        File learned = new File(host.service.getFilesDir(), "english_learning.tsv");
        assertEquals("hello\t1\n", new String(Files.readAllBytes(learned.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void equalsOffersTheSum() throws Exception {
        ready();
        // Digits and symbols sit on different keyboard pages, so the script switches pages between
        // them. After "=", the sum is offered as a candidate that can be clicked.
        steps("tap 123", "type 3", "tap #+=", "type +", "tap 123", "type 4", "tap #+=", "type =");
        host.step("click 7");
        assertEquals("3+4=7", host.text());
    }

    @Test
    public void atOffersMailDomains() throws Exception {
        ready();
        // The field is focused as an email address so that tapping @ offers domains.
        host.focus(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        steps("type name", "tap 123", "tap @");
        host.step("click gmail.com");
        assertEquals("name@gmail.com", host.text());
    }

    @Test
    public void theClipboardsTextIsOfferedForPasting() throws Exception {
        ready();
        // The clip contains a newline. The offered label shows it as a space, but the pasted text
        // keeps the newline.
        host.service.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", "see you at\nnine"));
        // Idling lets the clipboard change reach the service before the label is looked for.
        host.idle(0);
        host.step("click 粘贴：see you at nine");
        assertEquals("see you at\nnine", host.text());
    }

    @Test
    public void aWordOffersItsEmoji() throws Exception {
        ready();
        steps("type happy");
        // The word comes first, then its emoji. pick 2 replaces the typed word with the first
        // emoji.
        assertEquals(List.of("happy", "😄", "😊"), host.candidates());
        steps("pick 2");
        assertEquals("😄", host.text());
    }

    @Test
    public void theLexiconReaderRefusesABadHeader() {
        byte[] file = "Z3EN9\0\0\0\1\0\1a\0\0\0\1\0\0\0\0".getBytes(StandardCharsets.US_ASCII);
        // readWordIndex must refuse this header with an IllegalArgumentException before it reads
        // any entries.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> WordListKt.readWordIndex(new ByteArrayInputStream(file), Collections.emptySet()));
        assertEquals("英文词库格式不对", e.getMessage());
    }
}
