package voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Voice input through the host: the local recogniser on the voice pack, the system recogniser, the microphone permission. */
public class VoiceTest extends VoiceHost {

    // Holding the voice key: audio is recorded, the level dots move, the partial text composes and
    // the final text is committed when the key is let go.
    @Test
    public void holdingTheVoiceKeyRecognisesLocally() throws Exception {
        ready(true, true);
        speak();
        host.touchKey("voice", 0, 1000);
        host.until(() -> composed.contains("你"));
        assertTrue(host.screen(), reads.get() > 7);
        assertTrue("level " + loudest, loudest > 0.5f);
        assertTrue(composed.toString(), composed.contains("你"));
        host.idle(400);
        host.until(() -> host.text().equals("你") && host.composing().isEmpty());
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
        host.until(() -> composed.contains("你"));
        assertTrue(host.screen(), reads.get() > 7);
        host.idle(400);
        host.until(() -> host.text().equals("你"));
        assertEquals("你", host.text());
    }

}
