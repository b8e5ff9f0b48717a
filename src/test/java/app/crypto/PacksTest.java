/*
 * Robolectric tests of PackManager against the pack catalogue that HostExample.server serves.
 * Every test calls ready first: it starts the host, accepts privacy, then binds served and packs.
 * download blocks on a latch that the finish callback releases and then returns the pack state.
 * The catalogue lives on the static server and outlives each test, so any test that publishes
 * extra entries or altered versions undoes them in finally. The tests cover listing, a resumed
 * install, the voice and handwriting packs, a refused update, and three refusals at download.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.handwriting.SortedLineFinder;
import app.ime.AppServices;
import app.ime.EventStore;
import app.ime.SettingsStore;
import cn.mivirix.app.ShellActivity;
import cn.mivirix.ime.HostExample;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.server.Packs;

/** Packs and updates against the stand-in server (stubs/server): the signed list, download and install, reload, removal, update check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi", shadows = cn.mivirix.ime.HostSystem.class)
public class PacksTest {
    private final HostExample host = new HostExample();
    private Packs served;
    private PackManager packs;

    /** The keyboard started with this test's own app files, privacy accepted (packs download only then). */
    private PackManager ready() throws Exception {
        AppServices services = AppServices.INSTANCE;
        host.start(0);
        new SettingsStore(host.service).acceptPrivacy();
        served = HostExample.server.packs;
        // getVoicePacks takes the running service, so it can only be called after host.start.
        packs = services.getVoicePacks(host.service);
        return packs;
    }

    /** Downloads id as the page's download button does and waits for the end. */
    private EventStore download(String id) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The callback is the only sign that the download has ended; it counts the latch down
        // once.
        packs.downloadPack(id, false, new C.a_2() {
            @Override
            public Object get() {
                done.countDown();
                return null;
            }
        });
        // If the download never ends, await returns false after 20 s and the test fails rather
        // than hanging.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return packs.getPackState(id);
    }

    private ShellActivity shell() {
        // setup drives the activity through create, start and resume, so its methods can be
        // invoked.
        return Robolectric.buildActivity(ShellActivity.class).setup().get();
    }

    private static Map<String, byte[]> files(String name, String text) {
        // A one-entry map from file name to UTF-8 bytes, the form that publish takes for a pack's
        // contents.
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put(name, text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return files;
    }

    // The list: signed entries only; a bad signature or a decimal number drops the entry.
    @Test
    public void theShellListsThePacksOfTheSignedManifest() throws Exception {
        ready();
        served.publish("gloss-fr", "gloss", "fr", "2026.01.15", files("gloss.db", "x"));
        // The version is changed after publish without re-signing, so this entry's signature no
        // longer matches.
        served.entry("gloss-fr").put("version", "2026.01.16");
        served.publish("gloss-de", "gloss", "de", "2026.01.15", files("gloss.db", "x"));
        // Here the format becomes a decimal and the entry is signed again, so only the decimal
        // number can make the list drop it.
        served.entry("gloss-de").put("format", 1.0);
        served.sign("gloss-de");
        try {
            assertTrue(packs.refresh(0L));
            JSONArray list = (JSONArray) ShellActivity.invokeMethod(shell(), "packs.list", new JSONObject());
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                ids.add(list.getJSONObject(i).getString("id"));
                // None of the listed packs is installed at this point, so every state reads none.
                assertEquals("none", list.getJSONObject(i).getString("state"));
            }
            // Only the three packs published before the test remain, in that order; both new
            // entries are dropped.
            assertEquals(List.of("gloss-en", "voice-zh-en", "handwriting-zh"), ids);
            assertEquals("gloss", list.getJSONObject(0).getString("kind"));
        } finally {
            // Withdrawing the entries in finally restores the catalogue for later tests, even when
            // an assertion fails.
            served.withdraw("gloss-fr");
            served.withdraw("gloss-de");
        }
    }

    // Download: resumed from a partial file (Range), progress, size and hash checked, extracted with
    // its .sha256 record, and the gloss pack feeds glosses from then on.
    @Test
    public void aDownloadedGlossPackResumesInstallsAndFeedsGlosses() throws Exception {
        ready();
        app.ime.DictionaryRepository glosses = AppServices.INSTANCE.getUserDictionary(host.service);
        assertNull(glosses.gloss("你好", "nihao", "en"));
        Map<String, Object> entry = served.entry("gloss-en");
        byte[] zip = served.zip("gloss-en");
        // The partial file carries the pack id, its version, the first 16 hex characters of its
        // sha256 and .part. It has to match the name the manager looks for, or the download would
        // start from zero.
        File part = new File(packs.downloadDir, "gloss-en-2026.01.15.zip." + ((String) entry.get("sha256")).substring(0, 16) + ".part");
        // Only the first 300 bytes of the zip are written, so a resumed download must ask for the
        // rest.
        Files.write(part.toPath(), Arrays.copyOf(zip, 300));
        List<Integer> progress = new java.util.concurrent.CopyOnWriteArrayList<>();
        packs.addListener(new C.l_2() {
            @Override
            public Object invoke(Object id) {
                Integer p = packs.getPackState("gloss-en").progress;
                if (p != null) progress.add(p);
                return null;
            }
        });
        assertEquals(InstallState.INSTALLED, download("gloss-en").state);
        // The last request's Range header starts at byte 300, which shows the download resumed
        // from the partial file.
        assertEquals("bytes=300-", served.ranges.get(served.ranges.size() - 1));
        // The listener reads progress on each change; both 0 and 100 must appear among the values
        // seen.
        assertTrue(progress.toString(), progress.contains(0) && progress.contains(100));
        File dir = packs.getPackDir("gloss-en");
        assertEquals("gloss-en-2026.01.15", dir.getName());
        // The .sha256 record has one line per file: the hash, two spaces, the file name, then a
        // newline.
        assertEquals(UpdateUtils.hashFileSha256(new File(dir, "gloss.db")) + "  gloss.db\n",
                new String(Files.readAllBytes(new File(dir, ".sha256").toPath()), "UTF-8"));
        // The same lookup that returned null before the install now yields hello from the pack's
        // gloss.db.
        assertEquals("hello", glosses.gloss("你好", "nihao", "en").text);
    }

    // The voice pack: once installed the keyboard loads its recogniser from it.
    @Test
    public void anInstalledVoicePackLoadsTheRecogniser() throws Exception {
        ready();
        assertEquals(InstallState.INSTALLED, download("voice-zh-en").state);
        host.service.refreshVoiceModel(true);
        // The recogniser is checked again after every 20 ms sleep, 100 times at most.
        for (int i = 0; i < 100 && host.service.audioController.recognizer == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(host.service.audioController.recognizer);
    }

    // The handwriting pack: the model loader's folder is the pack, with its labels and readings.
    @Test
    public void anInstalledHandwritingPackFeedsTheModelAndReadings() throws Exception {
        ready();
        // Before the handwriting pack is installed, the model folder provider gives null.
        assertNull(AppServices.INSTANCE.getCorrectionEngine(host.service).modelDirProvider.invoke());
        assertEquals(InstallState.INSTALLED, download("handwriting-zh").state);
        File dir = (File) AppServices.INSTANCE.getCorrectionEngine(host.service).modelDirProvider.invoke();
        assertEquals(packs.getPackDir("handwriting-zh"), dir);
        assertTrue(new File(dir, "ch_PP-OCRv5_rec_mobile.onnx").isFile());
        assertEquals("你", Files.readAllLines(new File(dir, "ppocrv5_dict.txt").toPath()).get(0));
        try (RandomAccessFile readings = new RandomAccessFile(new File(dir, "readings.tsv"), "r")) {
            // readings.tsv is searched by key with SortedLineFinder; the reading for the test word
            // is expected exactly.
            assertEquals("ni'hao", SortedLineFinder.findValueByKey(readings, "你好"));
        }
    }

    // A newer version whose zip was tampered with is refused; the installed one stays and works.
    @Test
    public void aTamperedZipIsRefusedAndTheInstalledPackStays() throws Exception {
        ready();
        download("gloss-en");
        File installed = packs.getPackDir("gloss-en");
        // A newer version is published with the same gloss.db bytes as the installed one, so only
        // the zip's integrity can differ.
        served.publish("gloss-en", "gloss", "en", "2026.02.01", Map.of("gloss.db", Files.readAllBytes(new File(installed, "gloss.db").toPath())));
        try {
            // One bit of byte 40 of the served zip is flipped after publish, so the zip no longer
            // matches the size and hash recorded for it.
            served.zip("gloss-en")[40] ^= 1;
            EventStore state = download("gloss-en");
            // The refused update leaves the older version installed and records the check failure.
            // The pack folder stays the same, and glosses still come from it.
            assertEquals(InstallState.INSTALLED, state.state);
            assertEquals("2026.01.15", state.installed.version);
            assertEquals("文件校验失败", packs.failures.get("gloss-en"));
            assertEquals(installed, packs.getPackDir("gloss-en"));
            assertEquals("hello", AppServices.INSTANCE.getUserDictionary(host.service).gloss("你好", "nihao", "en").text);
        } finally {
            served.withdraw("gloss-en");
            // Republishing the first version with the installed bytes puts the catalogue back as
            // the other tests expect it.
            served.publish("gloss-en", "gloss", "en", "2026.01.15", Map.of("gloss.db", Files.readAllBytes(new File(installed, "gloss.db").toPath())));
        }
    }

    // Refusals at download: wrong size, wrong hash, a zip entry escaping its folder. Nothing is installed.
    @Test
    public void wrongSizeWrongHashAndEscapingEntriesAreRefused() throws Exception {
        ready();
        served.publish("gloss-ws", "gloss", "ws", "2026.01.15", files("gloss.db", "size"));
        // The recorded size is one byte larger than the zip and the entry is signed again, so only
        // the size check can refuse it.
        served.entry("gloss-ws").put("size", ((Long) served.entry("gloss-ws").get("size")) + 1);
        served.sign("gloss-ws");
        served.publish("gloss-wh", "gloss", "wh", "2026.01.15", files("gloss.db", "hash"));
        // The recorded hash is replaced with one that does not describe the zip, and the entry is
        // signed again, so only the hash check can refuse it.
        served.entry("gloss-wh").put("sha256", "0".repeat(64));
        served.sign("gloss-wh");
        // The entry name climbs out of the pack folder with ../, which the extraction must refuse.
        served.publish("gloss-ev", "gloss", "ev", "2026.01.15", files("../evil.db", "escape"));
        try {
            for (String id : List.of("gloss-ws", "gloss-wh")) {
                EventStore state = download(id);
                assertEquals(id, InstallState.FAILED, state.state);
                assertEquals("文件校验失败", state.error);
            }
            EventStore state = download("gloss-ev");
            assertEquals(InstallState.FAILED, state.state);
            assertEquals("包里有不认识的文件：../evil.db", state.error);
            // No evil.db is written to the packs root or to its parent folder.
            assertFalse(new File(packs.rootDir, "evil.db").exists());
            assertFalse(new File(packs.rootDir.getParentFile(), "evil.db").exists());
            for (String id : List.of("gloss-ws", "gloss-wh", "gloss-ev")) {
                // None of the three refused packs has a pack folder afterwards.
                assertNull(packs.getPackDir(id));
            }
        } finally {
            for (String id : List.of("gloss-ws", "gloss-wh", "gloss-ev")) {
                served.withdraw(id);
            }
        }
    }
}
