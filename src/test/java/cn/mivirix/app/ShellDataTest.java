/*
 * Checks the shell activity's data jobs: the wordbook list and speech, the data summary and clear,
 * licence texts, saving an image, and the keyboard height preview. startServer runs the inherited
 * start, then signs the keyboard host in and dismisses the guide. Each test drives the keyboard
 * through host steps, then opens the shell on a route and calls its bridge with the inherited ok
 * and call helpers. The static helpers walk visible views to find text, and click sends a down and
 * an up at a view's centre through HostExample.send.
 */
package cn.mivirix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.ime.AppServices;
import cn.mivirix.ime.HostExample;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The shell's data jobs: wordbook, data summary and clear, licences, saving an image, the keyboard preview. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellDataTest extends ShellHost {
    @Override
    public void startServer() throws Exception {
        // The inherited start runs first; the host can only sign in once it is running.
        super.startServer();
        host.signIn("data@example.com");
        host.step("click 我知道了");
    }

    // --- wordbook ---

    @Test
    public void wordbookListsTheWordsTheKeyboardKeptAndSpeaksThem() throws Exception {
        // Registered before the shell opens, so an engine is present when the shell's speaker
        // looks for one.
        installTtsEngine();
        new app.ime.SettingsStore(host.service).acceptPrivacy();
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // Downloads the English gloss pack. The callback's get counts the latch down, and the
        // assertion below fails if that takes over 20 s.
        AppServices.INSTANCE.getVoicePacks(host.service).downloadPack("gloss-en", false, new C.a_2() {
            @Override
            public Object get() {
                done.countDown();
                return null;
            }
        });
        assertTrue(done.await(20, java.util.concurrent.TimeUnit.SECONDS));
        // commit writes synchronously, so wordbookEnabled is stored before typing starts.
        host.service.settings.prefs.edit().putBoolean("wordbookEnabled", true).commit();
        host.step("type nihao");
        // Polls up to 40 times, 50 ms apart (about 2 s), until 你好 appears. The sleep gives
        // background work time, and settle runs what it posts.
        for (int i = 0; i < 40 && !host.candidates().contains("你好"); i++) {
            Thread.sleep(50);
            host.settle();
        }
        host.clickText("你好");
        java.io.File file = new java.io.File(host.service.getFilesDir(), "wordbook.tsv");
        // The same 2 s poll waits for the picked word to reach the wordbook file.
        for (int i = 0; i < 40 && !file.exists(); i++) {
            Thread.sleep(50);
            host.settle();
        }

        ShellActivity shell = open("/settings");
        JSONArray words = ok(shell, "wordbook.list", new JSONObject()).getJSONArray("value");
        // Exactly one entry, the word just picked. Its gloss comes from the pack downloaded above,
        // and day is a yyyy-MM-dd date.
        assertEquals(1, words.length());
        JSONObject word = words.getJSONObject(0);
        assertEquals("你好", word.getString("zh"));
        assertEquals("nihao", word.getString("py"));
        assertEquals("hello", word.getString("gloss"));
        assertEquals("en", word.getString("lang"));
        assertFalse(word.getBoolean("known"));
        assertTrue(word.getString("day").matches("\\d{4}-\\d\\d-\\d\\d"));

        // The page speaks a word's gloss in the gloss's language.
        ok(shell, "wordbook.speak", new JSONObject().put("text", word.getString("gloss")).put("lang", word.getString("lang")));
        // engineReady reports each engine's start-up; only after that is the gloss checked as the
        // text sent to synthesizeToFile.
        engineReady(shell.speaker);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("hello", shadowOf(tts).getLastSynthesizeToFileText());
    }

    /** A phone's TTS engine: a service answering TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE, with an English voice. */
    private static void installTtsEngine() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Any component name works. The filter with the TTS service action and the DEFAULT
        // category makes the package manager offer it as an engine.
        android.content.ComponentName engine = new android.content.ComponentName("com.example.tts", "com.example.tts.TtsService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(engine);
        android.content.IntentFilter filter = new android.content.IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForService(engine, filter);
        // US English is marked available, so the English gloss has a voice.
        ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.US);
    }

    /** The engines the speaker opened report their start-up, as a phone's engine service does once bound. */
    private static void engineReady(app.ime.TtsSpeaker speaker) throws Exception {
        // done remembers the engines already told, so each gets onInit only once even if it stays
        // in the map over several rounds.
        java.util.Set<Object> done = new java.util.HashSet<>();
        // Ten rounds catch engines that appear after earlier rounds; each round first drains the
        // speaker's executor and the main looper.
        for (int round = 0; round < 10; round++) {
            speaker.executor.submit(() -> { }).get();
            ShadowLooper.shadowMainLooper().idle();
            // The values are copied, so a change to the map during onInit cannot break the
            // iteration.
            for (Object h : new ArrayList<>(speaker.speechEngines.values())) {
                TextToSpeech tts = ((app.ime.TtsHolder) h).engine;
                if (tts != null && done.add(tts)) {
                    shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
                }
            }
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    // --- data summary and clear ---

    @Test
    public void dataSummaryCountsTheKeyboardsEmojiAndClearEmptiesThem() throws Exception {
        // Swiping up on 123 opens the emoji panel; two emoji from one category make the usage
        // count 2.
        host.step("swipeup 123");
        host.step("click 人物与手势");
        host.step("click 👋");
        host.step("click 👌");
        ShellActivity shell = open("/settings");
        assertEquals(2, ok(shell, "data.summary", new JSONObject()).getJSONObject("value").getInt("emojiUsage"));

        ok(shell, "data.clear", new JSONObject());
        assertEquals(0, ok(shell, "data.summary", new JSONObject()).getJSONObject("value").getInt("emojiUsage"));
        // The keyboard's recent emoji are gone too.
        host.step("click 最近");
        // texts skips hidden views, so emoji in tabs that are not shown are not checked.
        for (TextView t : texts(host.service.keyboardView)) {
            assertFalse(host.screen(), t.getText().toString().contains("👋"));
        }
    }

    // --- licences and saving an image ---

    @Test
    public void licencesComeWithTheirTexts() throws Exception {
        ShellActivity shell = open("/user/about");
        JSONArray list = ok(shell, "app.licenses", new JSONObject()).getJSONArray("value");
        assertEquals("THIRD_PARTY_NOTICES.md", list.getJSONObject(0).getString("name"));
        for (int i = 0; i < list.length(); i++) {
            // Every licence entry carries its text, each more than 100 characters long.
            assertTrue(list.getJSONObject(i).getString("text").length() > 100);
        }
    }

    @Test
    public void aSavedImageLandsInThePicturesAndBadDataIsRefused() throws Exception {
        ShellActivity shell = open("/user/about");
        // The standard 8-byte PNG signature followed by three extra bytes.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 1, 2, 3};
        // value is the content URI of the new media row, as a string.
        Uri uri = Uri.parse(ok(shell, "app.saveImage", new JSONObject().put("name", "card.png")
                .put("data", Base64.getEncoder().encodeToString(png))).getString("value"));
        // Robolectric's media provider stands where the phone's is.
        try (java.io.InputStream in = shell.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(png, in.readAllBytes());
        }
        try (android.database.Cursor row = shell.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("image/png", row.getString(row.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)));
        }

        // Data that is not base64 is refused and adds no row, so the media store still holds only
        // the first image.
        assertFalse(call(shell, "app.saveImage", new JSONObject().put("name", "bad.png").put("data", "not base64!")).getBoolean("ok"));
        try (android.database.Cursor rows = shell.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    // --- keyboard preview ---

    @Test
    public void previewShowsItsHeightAndAnAdjustmentIsSavedForTheKeyboard() throws Exception {
        ShellActivity shell = open("/settings");
        ok(shell, "preview.show", new JSONObject());
        ShadowLooper.shadowMainLooper().idle();
        List<JSONObject> heights = events("preview.height");
        assertFalse(Page.scripts.toString(), heights.isEmpty());
        float shown = (float) heights.get(heights.size() - 1).getDouble("height");
        // Heights are reported in dp: the preview's pixel height divided by the density, within
        // 0.01. The newest reported value is the one compared.
        assertEquals(shell.preview.getHeight() / shell.getResources().getDisplayMetrics().density, shown, 0.01f);

        ok(shell, "preview.adjust", new JSONObject());
        ShadowLooper.shadowMainLooper().idle();
        View height = null;
        for (TextView t : texts(shell.preview)) {
            if (t.getText().toString().startsWith("键盘高度")) height = t;
        }
        // Dragging the 键盘高度 control 200 px upward makes the keyboard taller; 完成 closes adjust mode
        // and saves.
        host.drag(height, -200);
        click(find(shell.preview, "完成"));
        List<JSONObject> adjusted = events("preview.adjusted");
        assertEquals(1, adjusted.size());
        assertTrue(adjusted.get(0).getBoolean("saved"));
        // Both the shell's SettingsStore and the keyboard service read the new value, which is
        // above the default of 100.
        int percent = new app.ime.SettingsStore(shell).prefs.getInt("heightPercent", 100);
        assertTrue("heightPercent " + percent, percent > 100);
        assertEquals(percent, host.service.settings.getHeightPercent());

        ok(shell, "preview.show", new JSONObject());
        ShadowLooper.shadowMainLooper().idle();
        heights = events("preview.height");
        // A later show reports a greater height than before the adjustment.
        assertTrue((float) heights.get(heights.size() - 1).getDouble("height") > shown);
        ok(shell, "preview.hide", new JSONObject());
        assertEquals(View.GONE, shell.preview.getVisibility());
    }

    /**
     * Collects visible TextViews depth-first. Children are walked only under a visible parent, so
     * a hidden view hides its whole subtree.
     */
    private static List<TextView> texts(View v) {
        List<TextView> out = new ArrayList<>();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) out.add((TextView) v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private static View find(View root, String text) {
        for (TextView t : texts(root)) {
            // Matches the visible text or the content description. String.valueOf turns a missing
            // description into "null", which matches only the text "null".
            if (text.contentEquals(t.getText()) || text.contentEquals(String.valueOf(t.getContentDescription()))) return t;
        }
        // Nothing visible matched, so the caller's step cannot go on.
        throw new IllegalArgumentException("nothing shows " + text);
    }

    private static void click(View v) {
        int[] at = new int[2];
        // getLocationInWindow gives the top-left corner; adding half the width and height aims at
        // the centre.
        v.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // Both events carry the same down time, so they form one gesture.
        HostExample.send(v.getRootView(), MotionEvent.ACTION_DOWN, down, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
        // A 16 ms gap between down and up keeps the gesture a short press.
        ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(16));
        HostExample.send(v.getRootView(), MotionEvent.ACTION_UP, down, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
        ShadowLooper.shadowMainLooper().idle();
    }
}
