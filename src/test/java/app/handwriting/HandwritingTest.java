/*
 * Runs Chinese handwriting on the key grid from end to end. ready installs the handwriting-zh
 * pack, turns handwriting on from the quick tools and waits for the recogniser to exist. stroke
 * turns a path, given in key-size units, into MotionEvents over the grid. pause waits past the
 * delay after the last stroke until candidates appear. The tests check that the top candidate
 * becomes the composing text, that each reading matches READINGS, that picks commit, that writing
 * on commits the earlier top candidate, that side-by-side shapes read as a two-character phrase,
 * and that turning handwriting off releases the model.
 */
package app.handwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.crypto.InstallState;
import app.crypto.PackManager;
import app.ime.AppServices;
import app.ime.SettingsStore;
import cn.mivirix.ime.HostExample;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Handwriting on the key grid: the pack from the stand-in server, the stand-in recogniser (stubs/native), candidates and commits.
 * Native graphics, so that the strokes are really drawn into the image the recogniser reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi", shadows = cn.mivirix.ime.HostSystem.class)
public class HandwritingTest {
    private final HostExample host = new HostExample();

    /** Signed in, guide dismissed, privacy accepted, the handwriting pack installed and handwriting turned on from the quick tools. */
    private HostExample ready() throws Exception {
        AppServices services = AppServices.INSTANCE;
        host.start(0);
        host.signIn("hand@example.com");
        host.step("click 我知道了");
        // Privacy is accepted before the toggle, which otherwise stops at the consent hint.
        new SettingsStore(host.service).acceptPrivacy();
        PackManager packs = services.getVoicePacks(host.service);
        // The callback releases the latch when the download ends. Awaiting it with a 20-second
        // limit makes a stalled download fail the test instead of hanging it.
        CountDownLatch done = new CountDownLatch(1);
        packs.downloadPack("handwriting-zh", false, new C.a_2() {
            @Override
            public Object get() {
                done.countDown();
                return null;
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // The pack has to be installed, or the toggle only shows the download hint.
        assertEquals(InstallState.INSTALLED, packs.getPackState("handwriting-zh").state);
        // Shown and refocused, so the quick tools can be tapped.
        host.service.showWindow(true);
        host.focus(0);
        host.step("tap 工具");
        host.step("click 26键手写，已关闭");
        // The recogniser is created after the toggle, not during it, so the test polls for it.
        host.until(() -> host.service.zh.handwritingRecognizer != null);
        assertTrue(host.service.settings.prefs.getBoolean("handwriting", false));
        // Shown and focused again, then settled, so strokes land on a grid that is laid out.
        host.service.showWindow(true);
        host.focus(0);
        host.settle();
        return host;
    }

    /** One stroke: down on key's centre, then through each (dx, dy) in key sizes, then up. */
    private void stroke(String key, float[][] path) {
        // The key's rect is in grid coordinates. Adding the grid's position in the window gives
        // window coordinates for the key's centre.
        RectF r = host.key(key).rect;
        int[] at = new int[2];
        host.grid().getLocationInWindow(at);
        float x = at[0] + r.centerX();
        float y = at[1] + r.centerY();
        View window = host.grid().getRootView();
        // Every event of the stroke shares this downTime.
        long down = SystemClock.uptimeMillis();
        HostExample.send(window, MotionEvent.ACTION_DOWN, down, x, y);
        float fx = 0;
        float fy = 0;
        for (float[] to : path) {
            // Each segment is split into 6 moves, 16 ms apart, from the previous point to the
            // target, in key units scaled by the key's width and height. For example, {2, 0} on
            // "w" moves a third, then two thirds, and so on up to two key widths right.
            for (int i = 1; i <= 6; i++) {
                host.idle(16);
                HostExample.send(window, MotionEvent.ACTION_MOVE, down, x + (fx + (to[0] - fx) * i / 6f) * r.width(), y + (fy + (to[1] - fy) * i / 6f) * r.height());
            }
            // The end of this segment becomes the start of the next.
            fx = to[0];
            fy = to[1];
        }
        host.idle(16);
        // The finger lifts at the last point. The idle after it lets the stroke be recorded.
        HostExample.send(window, MotionEvent.ACTION_UP, down, x + fx * r.width(), y + fy * r.height());
        host.idle(16);
    }

    /** Lets the pause after the last stroke pass, so the strokes are recognised and shown. */
    private void pause() throws InterruptedException {
        // 1500 ms lets the pause after the last stroke pass. Candidates can still arrive later, so
        // the test polls for them.
        host.idle(1500);
        host.settle();
        host.until(() -> !host.candidates().isEmpty());
        host.settle();
    }

    /** The first reading of each character in the pack's readings.tsv. */
    private static final java.util.Map<String, String> READINGS = java.util.Map.ofEntries(
            java.util.Map.entry("你", "ni"), java.util.Map.entry("好", "hao"), java.util.Map.entry("我", "wo"),
            java.util.Map.entry("是", "shi"), java.util.Map.entry("的", "de"), java.util.Map.entry("中", "zhong"),
            java.util.Map.entry("国", "guo"), java.util.Map.entry("人", "ren"), java.util.Map.entry("行", "xing"),
            java.util.Map.entry("学", "xue"), java.util.Map.entry("习", "xi"));

    /** A cross over two keys. */
    private void cross() {
        // A horizontal stroke two keys wide from "w", then a vertical one 1.5 keys down from "e",
        // crossing it.
        stroke("w", new float[][] {{2, 0}});
        stroke("e", new float[][] {{0, 1.5f}});
    }

    /** A box: three strokes. */
    private void box() {
        // The left side, one key down from "s".
        stroke("s", new float[][] {{0, 1}});
        // The top and right sides from "s".
        stroke("s", new float[][] {{2, 0}, {2, 1}});
        // The bottom, two keys right from "x".
        stroke("x", new float[][] {{2, 0}});
    }

    @Test
    public void strokesGiveCandidatesWithReadingsAndAPickCommits() throws Exception {
        ready();
        cross();
        pause();
        List<String> shown = host.candidates();
        assertFalse(shown.isEmpty());
        // The top candidate is shown as the composing text.
        assertEquals(shown.get(0), host.service.controller.state.composing);
        List<?> readings = host.service.controller.state.candidateReadings;
        for (int i = 0; i < shown.size(); i++) {
            // Each candidate's reading sits at the same index and must match READINGS. The
            // character is the failure message.
            assertEquals(shown.get(i), READINGS.get(shown.get(i)), readings.get(i));
        }
        String second = shown.get(1);
        // clickCandidate is 1-based, so this commits the second candidate and clears the composing
        // text.
        host.clickCandidate(2);
        assertEquals(second, host.text());
        assertEquals("", host.composing());
    }

    @Test
    public void severalCharactersAreWrittenInARow() throws Exception {
        ready();
        cross();
        pause();
        String first = host.candidates().get(0);
        // Writing on commits the top candidate of what came before.
        box();
        // Once the box is recognised, the cross's top candidate is in the field.
        pause();
        assertEquals(first, host.text());
        String second = host.candidates().get(0);
        host.step("tap 空格");
        // Space commits the box's top candidate after the first character.
        assertTrue(host.text(), host.text().startsWith(first + second));
    }

    @Test
    public void twoCharactersWrittenSideBySideAreReadAsAPhrase() throws Exception {
        ready();
        cross();
        // Strokes on "o", to the right of the cross, are read as a second character.
        stroke("o", new float[][] {{0, 1}});
        stroke("o", new float[][] {{1, 0}, {1, 1}});
        pause();
        List<String> shown = host.candidates();
        String top = shown.get(0);
        // The top candidate must be two characters, counted in code points.
        assertEquals(top, 2, top.codePointCount(0, top.length()));
        String a = top.substring(0, 1);
        String b = top.substring(1);
        // The phrase's readings are joined by an apostrophe; "你好" would read "ni'hao".
        assertEquals(READINGS.get(a) + "'" + READINGS.get(b), host.service.controller.state.candidateReadings.get(0));
        host.clickCandidate(1);
        assertEquals(top, host.text());
    }

    @Test
    public void theModelIsReleasedWhenHandwritingIsTurnedOff() throws Exception {
        ready();
        // The loader is kept now, because turning handwriting off removes the recogniser.
        ModelLoader loader = host.service.zh.handwritingRecognizer.loader;
        cross();
        pause();
        // The model is cached once recognition has run.
        assertNotNull(loader.cachedModel);
        // Committing first leaves nothing composing when the tools are opened.
        host.clickCandidate(1);
        host.step("tap 工具");
        host.step("click 26键手写，已开启");
        host.until(() -> !host.service.settings.prefs.getBoolean("handwriting", true));
        // The model may be released after the setting changes, so the test polls for that
        // separately.
        host.until(() -> loader.cachedModel == null);
        assertFalse(host.service.settings.prefs.getBoolean("handwriting", true));
        assertNull(loader.cachedModel);
        // The service drops its recogniser as well.
        assertNull(host.service.zh.handwritingRecognizer);
    }
}
