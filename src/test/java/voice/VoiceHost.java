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
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

/** The voice tests' host: the keyboard signed in, the voice pack and microphone as a test needs, audio fed to the device's microphone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi", shadows = {cn.mivirix.ime.HostSystem.class, VoiceHost.RecordingMonitor.class})
public abstract class VoiceHost {
    /** The device's recording monitor: no other client records, so this one is not silenced (Robolectric's audio service answers null). */
    @org.robolectric.annotation.Implements(className = "android.media.AudioRecordingMonitorImpl", isInAndroidSdk = false)
    public static class RecordingMonitor {
        @org.robolectric.annotation.Implementation
        protected android.media.AudioRecordingConfiguration getActiveRecordingConfiguration() {
            return null;
        }
    }

    protected final HostExample host = new HostExample();
    /** Composing texts the editor showed, in order. */
    protected final List<String> composed = new CopyOnWriteArrayList<>();
    /** Microphone reads so far; each is 100 ms of audio. */
    protected final AtomicInteger reads = new AtomicInteger();
    /** The highest level the keyboard's dot matrix was given while the microphone was read. */
    protected volatile float loudest;

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /** The keyboard started and signed in, privacy accepted, the voice pack installed, the microphone allowed or not. */
    protected void ready(boolean voicePack, boolean mic) throws Exception {
        AppServices services = AppServices.INSTANCE;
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
        watchComposing();
    }

    /** Records into composed each composing text the field shows. */
    protected void watchComposing() {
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
    protected void speak() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int n = reads.getAndIncrement();
                loudest = Math.max(loudest, host.service.keyboardView.getDotMatrix().getMicTarget());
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
}
