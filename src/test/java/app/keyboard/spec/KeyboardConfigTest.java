/*
 * Checks KeyboardConfig's validation. A missing theme id resolves to the white theme. A layout
 * with one changed snippet makes the constructor throw an IllegalArgumentException whose message
 * names the broken rule. assertRefused reads the real qwerty asset and edits it once. It serves
 * the edited copy only for layout/qwerty.json, and every other path is read from the spec asset
 * folder.
 */
package app.keyboard.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import cn.mivirix.ime.HostExample;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardConfigTest {
    @Test
    public void anUnknownThemeFallsBackToWhite() throws Exception {
        KeyboardConfig spec = new HostExample().start(0).service.spec;
        assertEquals("white", spec.findTheme("no-such-theme").id);
    }

    @Test
    public void layoutBreakingACheckIsRefusedWithItsMessage() throws Exception {
        // Each row gives the shipped snippet, its replacement and a fragment the message must
        // contain. Giving q a width of 2 makes the first row 11 wide.
        assertRefused("\"label\": \"q\",", "\"label\": \"q\", \"width\": 2,", "main 第 1 行宽 11");
        assertRefused("\"behavior\": \"space\"", "\"behavior\": \"jump\"", "绑定了未登记的行为 jump");
        assertRefused("\"slot\": \"symbols\"", "\"slot\": \"nowhere\"", "指向不存在的槽位 nowhere");
        assertRefused("\"icon\": \"backspace\"", "\"icon\": \"no-icon\"", "使用未登记的图标 no-icon");
    }

    /** Loads the shipped spec with one edit in the main layout, which must be refused. */
    private static void assertRefused(String from, String to, String message) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String main;
        try (InputStream in = context.getAssets().open("spec/layout/qwerty.json")) {
            main = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Guards the edit: if the shipped layout lacked the snippet, replaceFirst would change
        // nothing and the test would fail as "accepted" for the wrong reason.
        assertTrue(from, main.contains(from));
        // quote and quoteReplacement make both strings literal, so quotes, dollars and backslashes
        // are not read as regex syntax or group references.
        String edited = main.replaceFirst(java.util.regex.Pattern.quote(from), java.util.regex.Matcher.quoteReplacement(to));
        // Paths arrive relative to spec/. Only the main layout is replaced; themes and the other
        // files load unchanged.
        AssetOpener opener = path -> path.equals("layout/qwerty.json")
                ? new ByteArrayInputStream(edited.getBytes(StandardCharsets.UTF_8))
                : context.getAssets().open("spec/" + path);
        try {
            new KeyboardConfig(opener);
            fail("accepted: " + to);
        } catch (IllegalArgumentException e) {
            // Only an IllegalArgumentException counts as a refusal; any other exception fails the
            // test.
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
