package app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The cloud panels through the host's way in: translate panel and field, word card, glosses, speaking. */
public class CloudPanelTest extends CloudHost {

    // Translate the whole field, or only its selection: the tools tile 整句翻译 shows the translation,
    // tapping it replaces the field or just the selected span.
    @Test
    public void theFieldOrItsSelectionIsTranslatedAndReplaced() throws Exception {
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

        host.editor.setText("你好世界");
        host.editor.setSelection(0, 2);
        host.settle();
        host.step("tap 工具");
        host.step("click 整句翻译");
        waitForShown("shown: [Hello]");
        host.step("click Hello");
        host.until(() -> host.text().startsWith("Hello"));
        assertEquals("Hello世界", host.text());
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

    // The translate panel: holding a clip opens it on the clip's translation; a failure offers 重试,
    // 朗读译文 speaks the translation and tapping it puts it in place of the field's text.
    @Test
    public void theTranslatePanelTranslatesAClipSpeaksAndInsertsIt() throws Exception {
        installTtsEngine();
        ready();
        host.service.settings.prefs.edit().putString("translateTo", "fr").commit();
        host.editor.setText("你好世界");
        host.editor.selectAll();
        host.editor.onTextContextMenuItem(android.R.id.copy);
        host.editor.setText("draft");
        host.settle();
        host.step("tap 工具");
        host.step("click 剪贴板");
        holdCandidate("你好世界");
        waitForShown("重试");
        assertTrue(host.screen(), host.screen().contains("panels=[clipboard, translate]"));
        assertTrue(host.screen(), find(host.service.keyboardView, "重试") != null);
        host.service.settings.prefs.edit().putString("translateTo", "en").commit();
        host.step("click 重试");
        waitForShown("Hello world");
        assertTrue(host.screen(), find(host.service.keyboardView, "Hello world") != null);
        host.step("click 朗读译文");
        speakerInit();
        android.speech.tts.TextToSpeech tts = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Hello world", org.robolectric.Shadows.shadowOf(tts).getLastSynthesizeToFileText());
        host.step("click Hello world");
        assertEquals("Hello world", host.text());
    }
}
