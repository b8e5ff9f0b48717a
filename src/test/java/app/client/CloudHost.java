/*
 * Base class for the Robolectric cloud tests: it fixes the screen qualifiers and the shadow class
 * for every subclass, and each test instance gets its own HostExample. ready starts the host,
 * signs in and dismisses a guide. waitForShown and waitFor block through host.until on the screen
 * dump or on the candidate list. installTtsEngine has to run before the keyboard opens a speech
 * engine, and speakerInit after an action that opens one, because speakerInit only answers engines
 * already in speaker.speechEngines.
 */
package app.client;

import cn.mivirix.ime.HostExample;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cloud tests' host: waits for cloud answers, holds candidates, and a phone's TTS engine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi", shadows = cn.mivirix.ime.HostSystem.class)
public abstract class CloudHost {
    protected final HostExample host = new HostExample();

    /** Signed in, the gesture guide dismissed, in Chinese. */
    protected HostExample ready() throws Exception {
        host.start(0);
        host.signIn("cloud@example.com");
        host.step("click 我知道了");
        return host;
    }

    protected void waitForShown(String text) throws InterruptedException {
        host.until(() -> host.screen().contains(text));
    }

    /** A phone's TTS engine: a service answering TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE, with an English and a Chinese voice. */
    protected static void installTtsEngine() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(app.getPackageManager());
        android.content.ComponentName engine = new android.content.ComponentName("com.example.tts", "com.example.tts.TtsService");
        // Registering the service component with a filter for the TTS service action and the
        // default category lets package-manager queries find the engine, so TextToSpeech has a
        // service to bind to.
        pm.addServiceIfNotPresent(engine);
        android.content.IntentFilter filter = new android.content.IntentFilter(android.speech.tts.TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForService(engine, filter);
        // Both locales go into the shadow's list of available languages, so the engine reports
        // English and simplified Chinese as supported.
        org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.US);
        org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.SIMPLIFIED_CHINESE);
    }

    /** The engines the speaker opened report their start-up, as a phone's engine service does once bound. */
    protected void speakerInit() throws Exception {
        app.ime.TtsSpeaker speaker = host.service.syncTask;
        java.util.Set<Object> done = new java.util.HashSet<>();
        // Each of the ten rounds waits on an empty task in the speaker's executor and settles the
        // host, so engines created by earlier queued work become visible. Later rounds catch
        // engines that appear only after an earlier one is initialised.
        for (int round = 0; round < 10; round++) {
            speaker.executor.submit(() -> { }).get();
            host.settle();
            for (Object h : new java.util.ArrayList<>(speaker.speechEngines.values())) {
                android.speech.tts.TextToSpeech tts = ((app.ime.TtsHolder) h).engine;
                // done holds the engines already answered, so each engine gets exactly one SUCCESS
                // onInit across all rounds.
                if (tts != null && done.add(tts)) {
                    org.robolectric.Shadows.shadowOf(tts).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
                }
            }
            host.settle();
        }
    }

    protected void waitFor(String candidate) throws InterruptedException {
        host.until(() -> host.candidates().contains(candidate));
    }

    protected void holdCandidate(String text) {
        android.view.View chip = find(host.service.keyboardView, text);
        int[] at = new int[2];
        chip.getLocationInWindow(at);
        float x = at[0] + chip.getWidth() / 2f;
        float y = at[1] + chip.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        HostExample.send(chip.getRootView(), android.view.MotionEvent.ACTION_DOWN, down, x, y);
        // Idling 1000 ms between down and up lasts longer than Android's long-press timeout, so
        // the gesture counts as a hold, not a tap.
        host.idle(1000);
        HostExample.send(chip.getRootView(), android.view.MotionEvent.ACTION_UP, down, x, y);
        host.settle();
    }

    protected static android.view.View find(android.view.View v, String text) {
        // Depth-first search that returns the first visible TextView, in child order, whose text
        // equals text exactly. A view that is not VISIBLE hides its whole subtree from the search.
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
