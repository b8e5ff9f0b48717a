package voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.BaseInputConnection;
import app.crypto.InstallState;
import app.crypto.PackManager;
import app.ime.AppServices;
import app.ime.SettingsStore;
import cn.mivirix.ime.HostExample;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

/** Voice input through the host: the local recogniser on the voice pack, the system recogniser, the microphone permission. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi", shadows = {cn.mivirix.ime.HostSystem.class, VoiceTest.RecordingMonitor.class})
public class VoiceTest {
    /** The device's recording monitor: no other client records, so this one is not silenced (Robolectric's audio service answers null). */
    @org.robolectric.annotation.Implements(className = "android.media.AudioRecordingMonitorImpl", isInAndroidSdk = false)
    public static class RecordingMonitor {
        @org.robolectric.annotation.Implementation
        protected android.media.AudioRecordingConfiguration getActiveRecordingConfiguration() {
            return null;
        }
    }

    private final HostExample host = new HostExample();
    /** Composing texts the editor showed, in order. */
    private final List<String> composed = new CopyOnWriteArrayList<>();
    /** Microphone reads so far; each is 100 ms of audio. */
    private final AtomicInteger reads = new AtomicInteger();

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /** The keyboard started and signed in, privacy accepted, the voice pack installed, the microphone allowed or not. */
    private void ready(boolean voicePack, boolean mic) throws Exception {
        AppServices services = AppServices.INSTANCE;
        services.packs = null;
        services.userDictionary = null;
        services.correctionEngine = null;
        services.updateChecker = null;
        Application app = RuntimeEnvironment.getApplication();
        if (mic) {
            Shadows.shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        } else {
            Shadows.shadowOf(app).denyPermissions("android.permission.RECORD_AUDIO");
        }
        host.start(0);
        host.signIn("voice@example.com");
        host.step("click 我知道了");
        new SettingsStore(host.service).acceptPrivacy();
        if (voicePack) {
            PackManager packs = services.getVoicePacks(host.service);
            CountDownLatch done = new CountDownLatch(1);
            packs.downloadPack("voice-zh-en", false, new C.a_2() {
                @Override
                public Object get() {
                    done.countDown();
                    return null;
                }
            });
            assertTrue(done.await(20, TimeUnit.SECONDS));
            assertEquals(InstallState.INSTALLED, packs.getPackState("voice-zh-en").state);
        }
        host.editor.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) {
                int a = BaseInputConnection.getComposingSpanStart(s);
                int b = BaseInputConnection.getComposingSpanEnd(s);
                if (a >= 0 && b > a) composed.add(s.subSequence(a, b).toString());
            }
        });
    }

    /** The microphone hears silence, then 500 ms of a tone (one voiced stretch: the token 你), then silence. */
    private void speak() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int n = reads.getAndIncrement();
                for (int i = 0; i < size; i++) {
                    data[offset + i] = n >= 2 && n < 7 ? (short) ((i / 10) % 2 == 0 ? 9000 : -9000) : 0;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** Lets the worker threads run in real time while the main looper shows what they post. */
    private void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            host.idle(0);
        }
    }

    // Holding the voice key: audio is recorded, the level dots move, the partial text composes and
    // the final text is committed when the key is let go.
    @Test
    public void holdingTheVoiceKeyRecognisesLocally() throws Exception {
        ready(true, true);
        speak();
        host.touchKey("voice", 0, 1000);
        waitFor(() -> composed.contains("你"));
        assertTrue(host.screen(), reads.get() > 7);
        assertTrue(composed.toString(), composed.contains("你"));
        host.idle(400);
        waitFor(() -> host.text().equals("你") && host.composing().isEmpty());
        host.settle();
        assertEquals("你", host.text());
        assertEquals("", host.composing());
    }

    // Without the microphone permission the keyboard asks for it; once granted, holding the key records.
    @Test
    public void withoutTheMicrophoneItAsksAndVoiceStartsOnceGranted() throws Exception {
        ready(true, false);
        speak();
        host.step("hold 按住说话");
        assertTrue(host.screen(), host.screen().contains("需要麦克风权限，授权后再按住说话"));
        android.content.Intent asked = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cn.mivirix.ime.VoicePermissionActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(0, reads.get());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        host.touchKey("voice", 0, 1000);
        waitFor(() -> composed.contains("你"));
        assertTrue(host.screen(), reads.get() > 7);
        host.idle(400);
        waitFor(() -> host.text().equals("你"));
        assertEquals("你", host.text());
    }

}
