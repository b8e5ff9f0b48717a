package voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** More voice input through the host: cancelling, sending, the system recogniser, the model cool-down. */
public class VoiceMoreTest extends VoiceHost {

    // Sliding up off the voice key cancels: nothing is committed and the cancel tip shows.
    @Test
    public void slidingUpCancels() throws Exception {
        ready(true, true);
        speak();
        host.touchKey("voice", -2, 1000);
        // The cancel tip is drawn as dots on the keyboard and announced; the hint carries its text.
        app.action.Hint tip = host.service.controller.state.hint;
        assertTrue(host.screen(), tip != null && "已取消".equals(tip.text) && "CANCEL".equals(tip.dots));
        assertEquals("已取消", String.valueOf(host.service.keyboardView.announcer.getContentDescription()));
        host.idle(400);
        host.until(() -> false);
        host.settle();
        assertEquals("", host.text());
        assertEquals("", host.composing());
        // The tip goes after its two seconds.
        host.idle(2000);
        assertTrue(host.service.controller.state.hint == null || !"已取消".equals(host.service.controller.state.hint.text));
    }

    /** The device has a speech recognition service, so SpeechRecognizer.isRecognitionAvailable is true. */
    private static void systemRecogniser() {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.serviceInfo = new android.content.pm.ServiceInfo();
        info.serviceInfo.packageName = "com.example.speech";
        info.serviceInfo.name = "com.example.speech.Service";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new android.content.Intent(android.speech.RecognitionService.SERVICE_INTERFACE), info);
    }

    /** The voice model crashed a moment ago: its cool-down marker is there when the keyboard starts. */
    private static void coolDownMarker() throws Exception {
        java.io.File cool = new java.io.File(RuntimeEnvironment.getApplication().getNoBackupFilesDir(), "voice-cool");
        assertTrue(cool.createNewFile() || cool.exists());
    }

    private String tip() {
        app.action.Hint h = host.service.controller.state.hint;
        return h == null ? null : h.text;
    }

    private org.robolectric.shadows.ShadowSpeechRecognizer latestRecogniser() {
        android.speech.SpeechRecognizer r = org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertTrue("no system recogniser", r != null);
        return Shadows.shadowOf(r);
    }

    private static android.os.Bundle results(String text) {
        android.os.Bundle b = new android.os.Bundle();
        b.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new java.util.ArrayList<>(java.util.Arrays.asList(text)));
        return b;
    }

    // With the local model cooling down after a crash, the system recogniser hears the press: its level
    // moves the dots and its text is committed.
    @Test
    public void coolingDownModelUsesTheSystemRecogniser() throws Exception {
        systemRecogniser();
        coolDownMarker();
        ready(true, true);
        speak();
        host.touchKey("voice", 0, 1000);
        org.robolectric.shadows.ShadowSpeechRecognizer rec = latestRecogniser();
        rec.triggerOnReadyForSpeech(new android.os.Bundle());
        rec.triggerOnRmsChanged(8f);
        assertTrue(host.service.keyboardView.getDotMatrix().getMicTarget() > 0.5f);
        rec.triggerOnPartialResults(results("你好"));
        host.idle(0);
        assertTrue(composed.toString(), composed.contains("你好"));
        rec.triggerOnResults(results("你好"));
        host.settle();
        assertEquals(0, reads.get());
        assertEquals("你好", host.text());
        assertEquals("", host.composing());
    }

    // A system recogniser error is shown as a tip; nothing is committed.
    @Test
    public void systemRecogniserErrorsAreTips() throws Exception {
        systemRecogniser();
        coolDownMarker();
        ready(true, true);
        host.touchKey("voice", 0, 1000);
        org.robolectric.shadows.ShadowSpeechRecognizer rec = latestRecogniser();
        rec.triggerOnReadyForSpeech(new android.os.Bundle());
        rec.triggerOnError(android.speech.SpeechRecognizer.ERROR_NO_MATCH);
        host.settle();
        assertEquals("没有识别到内容", tip());
        assertEquals("", host.text());
        String[][] cases = {
            {"" + android.speech.SpeechRecognizer.ERROR_RECOGNIZER_BUSY, "系统语音识别正忙，稍后再试"},
            {"" + android.speech.SpeechRecognizer.ERROR_NETWORK, "系统语音识别要联网，现在没网"},
            {"" + android.speech.SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS, "需要麦克风权限，授权后再按住说话"},
        };
        for (String[] c : cases) {
            host.idle(4000);
            host.touchKey("voice", 0, 500);
            rec = latestRecogniser();
            rec.triggerOnReadyForSpeech(new android.os.Bundle());
            rec.triggerOnError(Integer.parseInt(c[0]));
            host.settle();
            assertEquals("error " + c[0], c[1], tip());
            assertEquals("", host.text());
        }
    }

    // A system recogniser that never answers is given up after 10 s with a tip.
    @Test
    public void silentSystemRecogniserTimesOut() throws Exception {
        systemRecogniser();
        coolDownMarker();
        ready(true, true);
        host.touchKey("voice", 0, 1000);
        latestRecogniser();
        host.idle(9000);
        assertEquals(null, tip());
        host.idle(1500);
        assertEquals("系统语音识别没有响应，稍后再试", tip());
        assertEquals("", host.text());
    }

    // The model crashed a moment ago and there is no system recogniser: the press is refused with a tip until
    // three minutes after the keyboard started, then the local recogniser works again.
    @Test
    public void coolDownBlocksTheLocalModelForThreeMinutes() throws Exception {
        coolDownMarker();
        ready(true, true);
        speak();
        host.touchKey("voice", 0, 1000);
        assertEquals("语音模型刚出过错，过两三分钟再试", tip());
        assertEquals(0, reads.get());
        assertEquals("", host.text());
        host.idle(180000);
        host.touchKey("voice", 0, 1000);
        host.until(() -> composed.contains("你"));
        assertTrue(host.screen(), reads.get() > 7);
        host.idle(400);
        host.until(() -> host.text().equals("你"));
        assertEquals("你", host.text());
    }

    /** The model of the installed voice pack has ended the process twice while loading; the keyboard starts again. */
    private void crashedTwice() throws Exception {
        String key = host.service.getVoiceKey();
        assertTrue(key.length() > 0);
        java.nio.file.Files.write(host.service.getVoiceFile().toPath(), (key + " 2\n").getBytes("UTF-8"));
        host.start(0);
    }

    // A model that crashed twice is not loaded again; without a system recogniser the press says so.
    @Test
    public void modelThatCrashedTwiceIsNotLoaded() throws Exception {
        ready(true, true);
        crashedTwice();
        speak();
        host.touchKey("voice", 0, 1000);
        assertEquals("这台手机加载不了语音模型", tip());
        assertEquals("重试", host.service.controller.state.hint.actionLabel);
        assertEquals(0, reads.get());
        assertEquals("", host.text());
        // Retry clears the crash record and the cool-down marker; the next press loads the model.
        host.step("click 重试");
        assertEquals("再按住说话试一次", tip());
        assertTrue(!host.service.getVoiceFile().exists());
        watchComposing();
        host.touchKey("voice", 0, 1000);
        host.until(() -> composed.contains("你"));
        assertTrue(host.screen(), reads.get() > 7);
        host.idle(400);
        host.until(() -> host.text().equals("你"));
        assertEquals("你", host.text());
    }

    // A model that crashed twice leaves the press to the system recogniser when there is one.
    @Test
    public void modelThatCrashedTwiceLeavesVoiceToTheSystem() throws Exception {
        systemRecogniser();
        ready(true, true);
        crashedTwice();
        speak();
        host.touchKey("voice", 0, 1000);
        org.robolectric.shadows.ShadowSpeechRecognizer rec = latestRecogniser();
        rec.triggerOnReadyForSpeech(new android.os.Bundle());
        rec.triggerOnResults(results("好"));
        host.settle();
        assertEquals(0, reads.get());
        assertEquals("好", host.text());
    }

    // Sliding sideways off the voice key sends: voice input finishes, the text is committed and
    // enter is pressed.
    @Test
    public void sendCommitsAndPressesEnter() throws Exception {
        systemRecogniser();
        coolDownMarker();
        ready(true, true);
        host.step("field multiline");
        host.step("slide voice 1000 -2.5");
        org.robolectric.shadows.ShadowSpeechRecognizer rec = latestRecogniser();
        rec.triggerOnReadyForSpeech(new android.os.Bundle());
        rec.triggerOnResults(results("你好"));
        host.settle();
        assertEquals("你好\n", host.text());
    }


    // A model load that ended the keyboard leaves the voice-loading marker, and the next start checks
    // the model's files: intact ones give a tip about memory, once; a damaged one deletes the pack
    // and offers to download it again.
    @Test
    public void aLoadThatEndedTheKeyboardIsCheckedAtTheNextStart() throws Exception {
        ready(true, true);
        String key = host.service.getVoiceKey();
        java.io.File loading = new java.io.File(host.service.getNoBackupFilesDir(), "voice-loading");
        java.nio.file.Files.write(loading.toPath(), key.getBytes("UTF-8"));
        host.start(0);
        host.touchKey("voice", 0, 1000);
        assertEquals("加载语音模型时键盘被系统关掉了，多半是内存不够：关掉几个应用再试", tip());
        assertEquals(0, reads.get());
        assertEquals(null, host.service.voiceCheckState);
        java.io.File pack = app.ime.AppServices.INSTANCE.getVoicePacks(host.service).getPackDir("voice-zh-en");
        java.io.File model = new java.io.File(pack, java.nio.file.Files.readAllLines(new java.io.File(pack, ".sha256").toPath()).get(0).split("  ")[1]);
        java.nio.file.Files.write(model.toPath(), new byte[] {1}, java.nio.file.StandardOpenOption.APPEND);
        java.nio.file.Files.write(loading.toPath(), key.getBytes("UTF-8"));
        host.start(0);
        host.touchKey("voice", 0, 1000);
        assertEquals("语音模型文件损坏，已删除", tip());
        assertEquals("重新下载", host.service.controller.state.hint.actionLabel);
        assertEquals(null, app.ime.AppServices.INSTANCE.getVoicePacks(host.service).getPackDir("voice-zh-en"));
        assertEquals(0, reads.get());
    }

    // Deleting the voice pack drops the model loaded from it; the next press asks for the pack.
    @Test
    public void aDeletedVoicePackDropsItsModel() throws Exception {
        ready(true, true);
        speak();
        host.touchKey("voice", 0, 1000);
        host.idle(400);
        host.until(() -> host.text().equals("你"));
        assertTrue(host.service.audioController.recognizer != null);
        app.ime.AppServices.INSTANCE.getVoicePacks(host.service).deletePack("voice-zh-en");
        host.settle();
        assertEquals(null, host.service.audioController.recognizer);
        int heard = reads.get();
        host.touchKey("voice", 0, 1000);
        assertEquals("先下载语音模型", tip());
        assertEquals("下载", host.service.controller.state.hint.actionLabel);
        assertEquals(heard, reads.get());
    }
}
