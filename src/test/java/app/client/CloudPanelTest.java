package app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.mivirix.ime.HostExample;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cloud panels through the host's way in: translate panel and field, word card, glosses, speaking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi", shadows = cn.mivirix.ime.HostSystem.class)
public class CloudPanelTest {
    private final HostExample host = new HostExample();

    private HostExample ready() throws Exception {
        host.start(0);
        host.signIn("panel@example.com");
        host.step("click 我知道了");
        return host;
    }

    // Translate the whole field: the tools tile 整句翻译 shows the translation, tapping it replaces the field.
    @Test
    public void theFieldIsTranslatedAndReplaced() throws Exception {
        ready().step("type nihao");
        host.step("pick 1");
        assertEquals("你好", host.text());
        host.step("tap 工具");
        assertTrue(host.screen(), host.screen().contains("panels=[tools]"));
        host.step("click 整句翻译");
        waitForShown("Hello");
        assertTrue(host.screen(), host.screen().contains("shown: [Hello]"));
        assertEquals("你好", host.text());
        host.step("click Hello");
        assertEquals("Hello", host.text());
    }

    // Speaking: the word card's 朗读 reaches the phone's TTS engine, with the pronounce volume and rate settings.
    @Test
    public void theWordCardSpeaksThroughTheTtsEngine() throws Exception {
        installTtsEngine();
        ready();
        host.service.settings.prefs.edit().putInt("pronounceVolume", 40).putInt("speechRate", 2).commit();
        host.step("type nihao");
        holdCandidate("你好");
        assertTrue(host.screen(), host.screen().contains("朗读"));
        host.step("click 朗读");
        speakerInit();
        android.speech.tts.TextToSpeech tts = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
        org.robolectric.shadows.ShadowTextToSpeech shadow = org.robolectric.Shadows.shadowOf(tts);
        assertEquals("你好", shadow.getLastSynthesizeToFileText());
        assertEquals(0.4f, ((app.ime.SpeechProgressListener) shadow.getUtteranceProgressListener()).pitch, 0.001f);
        android.os.Bundle params = org.robolectric.util.ReflectionHelpers.getField(tts, "mParams");
        assertEquals((int) (app.ime.SettingsStore.keyScales[2] * 100), params.getInt(android.speech.tts.TextToSpeech.Engine.KEY_PARAM_RATE));
    }

    // Glosses from an installed gloss pack (gloss-en's gloss.db), and picked words going to the wordbook.
    @Test
    public void aGlossPackGlossesCandidatesAndFillsTheWordbook() throws Exception {
        app.ime.AppServices services = app.ime.AppServices.INSTANCE;
        services.packs = null;
        services.userDictionary = null;
        services.correctionEngine = null;
        services.updateChecker = null;
        host.start(0);
        new app.ime.SettingsStore(host.service).acceptPrivacy();
        host.signIn("gloss@example.com");
        host.step("click 我知道了");
        app.crypto.PackManager packs = services.getVoicePacks(host.service);
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        packs.downloadPack("gloss-en", false, new C.a_2() {
            @Override
            public Object get() {
                done.countDown();
                return null;
            }
        });
        assertTrue(done.await(20, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(app.crypto.InstallState.INSTALLED, packs.getPackState("gloss-en").state);
        host.service.settings.prefs.edit().putBoolean("wordbookEnabled", true).commit();
        host.step("type nihao");
        waitForShown("hello");
        assertTrue(host.screen(), host.screen().contains("shown: [hello, 你好, "));
        host.step("pick 1");
        java.io.File wordbook = new java.io.File(host.service.getFilesDir(), "wordbook.tsv");
        for (int i = 0; i < 40 && !wordbook.exists(); i++) {
            Thread.sleep(50);
            host.settle();
        }
        Thread.sleep(100);
        String words = new String(java.nio.file.Files.readAllBytes(wordbook.toPath()), "UTF-8");
        assertTrue(words, words.contains("\t你好\tnihao\t0\thello\ten"));
    }

    private void waitForShown(String text) throws InterruptedException {
        for (int i = 0; i < 40 && !host.screen().contains(text); i++) {
            Thread.sleep(50);
            host.settle();
        }
    }

    /** A phone's TTS engine: a service answering TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE, with an English and a Chinese voice. */
    private static void installTtsEngine() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(app.getPackageManager());
        android.content.ComponentName engine = new android.content.ComponentName("com.example.tts", "com.example.tts.TtsService");
        pm.addServiceIfNotPresent(engine);
        android.content.IntentFilter filter = new android.content.IntentFilter(android.speech.tts.TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForService(engine, filter);
        org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.US);
        org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.SIMPLIFIED_CHINESE);
    }

    /** The engines the speaker opened report their start-up, as a phone's engine service does once bound. */
    private void speakerInit() throws Exception {
        app.ime.TtsSpeaker speaker = host.service.syncTask;
        java.util.Set<Object> done = new java.util.HashSet<>();
        for (int round = 0; round < 10; round++) {
            speaker.executor.submit(() -> { }).get();
            host.settle();
            for (Object h : new java.util.ArrayList<>(speaker.speechEngines.values())) {
                android.speech.tts.TextToSpeech tts = ((app.ime.TtsHolder) h).engine;
                if (tts != null && done.add(tts)) {
                    org.robolectric.Shadows.shadowOf(tts).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
                }
            }
            host.settle();
        }
    }

    private void waitFor(String candidate) throws InterruptedException {
        for (int i = 0; i < 20 && !host.candidates().contains(candidate); i++) {
            Thread.sleep(50);
            host.settle();
        }
    }

    private void holdCandidate(String text) {
        android.view.View chip = find(host.service.keyboardView, text);
        int[] at = new int[2];
        chip.getLocationInWindow(at);
        float x = at[0] + chip.getWidth() / 2f;
        float y = at[1] + chip.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        touch(chip.getRootView(), android.view.MotionEvent.ACTION_DOWN, down, x, y);
        host.idle(1000);
        touch(chip.getRootView(), android.view.MotionEvent.ACTION_UP, down, x, y);
        host.settle();
    }

    private static void touch(android.view.View root, int action, long down, float x, float y) {
        android.view.MotionEvent e = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    private static android.view.View find(android.view.View v, String text) {
        if (v.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
