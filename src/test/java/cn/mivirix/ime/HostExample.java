package cn.mivirix.ime;

import actions.KeyPlacement;
import android.app.Activity;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.action.KeyboardState;
import app.keyboard.spec.KeySpec;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Android host's part and no more: creates the input method service as Android does, gives it
 * an Activity with a focused EditText (the EditorInfo and InputConnection Android would hand it),
 * shows and lays out its input view, then plays user steps and prints what a user would see.
 * Run on a script: mvn -B test -Dtest=HostExample -Dscript=FILE (README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi", shadows = HostSystem.class)
public class HostExample {
    /**
     * The stand-in for the project's API host, on this machine; the app reaches it through
     * mivirix.server, read when the app's clients are first made: tests make the service through start().
     */
    public static stubs.server.StandInServer server;
    /** Accounts signed up on the server so far. */
    private static int accounts;
    public MiviRixImeService service;
    public EditText editor;
    public PrintStream out = System.out;
    private int inputType;
    private int selStart;
    private int selEnd;

    @Test
    public void play() throws Exception {
        String script = System.getProperty("script");
        List<String> lines = script != null ? Files.readAllLines(Paths.get(script))
                : Files.readAllLines(Paths.get("src/test/resources/host/example.txt"));
        start(0);
        for (String line : lines) {
            if (!line.isBlank() && !line.startsWith("#")) {
                out.println("> " + line);
                step(line);
                out.println(screen());
            }
        }
    }

    /** Creates the service and an editor of the given input type (0: plain text), focused and bound. */
    public HostExample start(int inputType) throws Exception {
        DeviceKeyStore.install();
        if (server == null) {
            server = stubs.server.StandInServer.start(0);
            System.setProperty("mivirix.server", server.url());
        }
        // A new process: the app's process-wide services are made again from this run's files.
        app.ime.AppServices services = app.ime.AppServices.INSTANCE;
        services.packs = null;
        services.correctionEngine = null;
        services.userDictionary = null;
        services.session = null;
        services.sessionManager = null;
        services.translationClient = null;
        services.updateChecker = null;
        services.usageLog = null;
        services.usageTracker = null;
        services.sharedSession = null;
        app.ime.AppServices.noticeSync = null;
        service = Robolectric.buildService(MiviRixImeService.class).create().get();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        editor = new EditText(activity);
        root.addView(editor);
        activity.setContentView(root);
        focus(inputType);
        // The Chinese engine loads its dictionary in the background, as on a phone after the keyboard starts.
        for (int i = 0; i < 500 && service.zh.status.state.compareTo(app.action.LoadState.READY) < 0; i++) {
            settle();
        }
        return this;
    }

    /** Focuses the editor with a field of the given type and starts input on it, as Android does. */
    public void focus(int inputType) throws Exception {
        this.inputType = inputType;
        if (inputType != 0) {
            editor.setInputType(inputType);
        }
        editor.requestFocus();
        EditorInfo info = new EditorInfo();
        InputConnection ic = editor.onCreateInputConnection(info);
        Method start = android.inputmethodservice.InputMethodService.class
                .getDeclaredMethod("doStartInput", InputConnection.class, EditorInfo.class, boolean.class);
        start.setAccessible(true);
        start.invoke(service, ic, info, false);
        if (service.keyboardView == null) {
            // Showing the window, as the system does when an editor takes focus.
            Method token = service.getWindow().getClass().getDeclaredMethod("setToken", android.os.IBinder.class);
            token.setAccessible(true);
            token.invoke(service.getWindow(), new android.os.Binder());
            service.getWindow().show();
            set("mShowInputRequested", true);
            set("mDecorViewVisible", true);
            set("mWindowVisible", true);
            service.updateInputViewShown();
        }
        service.onStartInputView(info, false);
        selStart = editor.getSelectionStart();
        selEnd = editor.getSelectionEnd();
        idle(0);
    }

    private void set(String field, boolean value) throws Exception {
        java.lang.reflect.Field f = android.inputmethodservice.InputMethodService.class.getDeclaredField(field);
        f.setAccessible(true);
        f.setBoolean(service, value);
    }

    /** Runs one scripted step. */
    public void step(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tap": touchKey(arg, 0, 0); break;
            case "type": for (char c : arg.toCharArray()) touchKey(String.valueOf(c), 0, 0); break;
            case "hold": touchKey(arg, 0, 1000); break;
            case "swipeup": touchKey(arg, -1, 0); break;
            case "slide": slide(arg.split("\\s+")); break;
            case "pick": clickCandidate(Integer.parseInt(arg)); break;
            case "swipebar": drag(service.keyboardView.candidateBar, Float.parseFloat(arg)); break;
            case "click": clickText(arg); break;
            case "wait": idle(Long.parseLong(arg)); settle(); break;
            case "field": focus(fieldType(arg)); break;
            case "signin": signIn(arg); break;
            case "print": break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /**
     * Registers and signs in as the user would in the shell (captcha, e-mail code), then refocuses the field.
     * Each start is a new phone, and the stand-in server outlives it: each sign-in is a new account, email+N,
     * which is returned.
     */
    public String signIn(String email) throws Exception {
        email = email.replace("@", "+" + (++accounts) + "@");
        app.client.AccountApi account = app.ime.AppServices.INSTANCE.getSessionManager(service);
        String captcha = account.fetchCaptcha().getString("sceneId");
        account.register(email, "password123", "", captcha);
        account.verifyEmail(email, server.accounts.mailbox(email));
        focus(inputType);
        settle();
        return email;
    }

    private static int fieldType(String name) {
        switch (name) {
            case "multiline": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            case "email": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "sentence": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            default: return InputType.TYPE_CLASS_TEXT;
        }
    }

    public actions.KeyboardView grid() {
        return service.keyboardView.getKeyboard();
    }

    /** The key shown with this label, or with this id, icon name or tap behaviour, in the current layout. */
    public KeyPlacement key(String name) {
        KeyboardState state = service.controller.state;
        for (KeyPlacement p : grid().getPlacements()) {
            KeySpec k = p.key;
            String shown = grid().keyLabel(k);
            if (name.equals(shown) || name.equals(k.id) || name.equals(k.icon) || k.tap != null && name.equals(k.tap.behavior)) {
                return p;
            }
        }
        throw new IllegalArgumentException("no key " + name + " in " + state.slot);
    }

    /** Touches a key's centre; dy moves the finger (in key heights) before it lifts after holdMs. */
    public void touchKey(String name, float dy, long holdMs) {
        gesture(name, holdMs, dy == 0 ? new float[0][] : new float[][] {{0, dy}});
    }

    /** slide KEY HOLD_MS DX...: holds the key, then moves the finger sideways through each DX (in key widths), then lifts. */
    public void slide(String... a) {
        float[][] moves = new float[a.length - 2][];
        for (int k = 2; k < a.length; k++) {
            moves[k - 2] = new float[] {Float.parseFloat(a[k]), 0};
        }
        gesture(a[0], Long.parseLong(a[1]), moves);
    }

    /** Presses a key's centre, holds, moves through each (dx, dy) in key sizes, then lifts there. */
    private void gesture(String name, long holdMs, float[][] moves) {
        RectF r = key(name).rect;
        int[] at = new int[2];
        grid().getLocationInWindow(at);
        float x = at[0] + r.centerX();
        float y = at[1] + r.centerY();
        View window = grid().getRootView();
        long down = SystemClock.uptimeMillis();
        send(window, MotionEvent.ACTION_DOWN, down, x, y);
        if (holdMs > 0) {
            idle(holdMs);
        }
        float fx = 0;
        float fy = 0;
        for (float[] to : moves) {
            for (int i = 1; i <= 8; i++) {
                idle(16);
                send(window, MotionEvent.ACTION_MOVE, down, x + (fx + (to[0] - fx) * i / 8f) * r.width(), y + (fy + (to[1] - fy) * i / 8f) * r.height());
            }
            fx = to[0];
            fy = to[1];
        }
        idle(16);
        send(window, MotionEvent.ACTION_UP, down, x + fx * r.width(), y + fy * r.height());
        settle();
    }

    /** A finger on the view's centre moved down (or up, dy below 0) by dy px, then lifted. */
    public void drag(View v, float dy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        send(v.getRootView(), MotionEvent.ACTION_DOWN, down, x, y);
        for (int i = 1; i <= 8; i++) {
            idle(16);
            send(v.getRootView(), MotionEvent.ACTION_MOVE, down, x, y + dy * i / 8f);
        }
        send(v.getRootView(), MotionEvent.ACTION_UP, down, x, y + dy);
        settle();
    }

    /** Waits as a user does for what the app's threads are doing: real time passes, and the main looper's clock with it. */
    public void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
    }

    /** A user's pace between touches: what the keyboard's workers were given is done and shown. */
    public void settle() {
        try {
            for (int i = 0; i < 2; i++) {
                service.backgroundExecutor.submit(() -> { }).get();
                service.zh.backgroundExecutor.submit(() -> { }).get();
                java.util.concurrent.CountDownLatch workers = new java.util.concurrent.CountDownLatch(2);
                service.zh.workerHandler.post(workers::countDown);
                service.en.workerHandler.post(workers::countDown);
                workers.await();
                idle(0);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One touch event at (x, y) in the window, dispatched from its root as the system does. */
    public static void send(View view, int action, long down, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps the n-th candidate (from 1) on the candidate bar. */
    public void clickCandidate(int n) {
        clickText(candidates().get(n - 1));
    }

    /** Clicks the visible view showing this text (or drawing it, as its content description says). */
    public void clickText(String text) {
        List<View> found = new ArrayList<>(visibleTexts(service.keyboardView, text));
        described(service.keyboardView, text, found);
        if (found.isEmpty()) {
            throw new IllegalArgumentException("nothing shows " + text);
        }
        View v = found.get(0);
        // A user scrolls the view into sight first.
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        idle(0);
        drag(v, 0);
    }

    /** Lets time pass on the main looper, running what falls due, and reports selection moves as Android does. */
    public void idle(long ms) {
        ShadowLooper main = ShadowLooper.shadowMainLooper();
        if (ms > 0) {
            main.idleFor(Duration.ofMillis(ms));
        }
        main.idle();
        int start = editor.getSelectionStart();
        int end = editor.getSelectionEnd();
        if (start != selStart || end != selEnd) {
            Editable text = editor.getText();
            service.onUpdateSelection(selStart, selEnd, start, end,
                    BaseInputConnection.getComposingSpanStart(text), BaseInputConnection.getComposingSpanEnd(text));
            selStart = start;
            selEnd = end;
            main.idle();
        }
    }

    public String text() {
        return editor.getText().toString();
    }

    public String composing() {
        Editable text = editor.getText();
        int a = BaseInputConnection.getComposingSpanStart(text);
        int b = BaseInputConnection.getComposingSpanEnd(text);
        return a < 0 ? "" : text.subSequence(a, b).toString();
    }

    public List<String> candidates() {
        List<String> out = new ArrayList<>();
        for (Object c : service.controller.state.candidates) {
            out.add(c instanceof kotlin.Pair ? String.valueOf(((kotlin.Pair) c).getFirst()) : String.valueOf(c));
        }
        return out;
    }

    /** What a user would see: the editor with its cursor, composing text, candidates, slot and visible texts. */
    public String screen() {
        KeyboardState s = service.controller.state;
        StringBuilder sb = new StringBuilder();
        String t = text();
        int cursor = editor.getSelectionStart();
        sb.append("  editor: ").append(t, 0, Math.max(0, cursor)).append('|').append(t.substring(Math.max(0, cursor))).append('\n');
        sb.append("  composing: ").append(s.composing).append("   state: ").append(s.language).append(' ').append(s.slot)
                .append(" shift=").append(s.shift).append(" panels=").append(s.panels).append('\n');
        sb.append("  candidates: ").append(candidates()).append('\n');
        List<String> shown = new ArrayList<>();
        for (TextView v : visibleTexts(service.keyboardView, null)) {
            shown.add(v.getText().toString());
        }
        sb.append("  shown: ").append(shown).append('\n');
        List<String> keys = new ArrayList<>();
        for (KeyPlacement p : grid().getPlacements()) {
            String label = grid().keyLabel(p.key);
            keys.add(label.isEmpty() && p.key.icon != null ? p.key.icon : label);
        }
        sb.append("  keys: ").append(String.join(" ", keys)).append('\n');
        sb.append("  keyboard shown: ").append(service.isInputViewShown());
        return sb.toString();
    }

    /** Visible TextViews under root, those with this text if text is not null. */
    private static List<TextView> visibleTexts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void described(View v, String text, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (text.contentEquals(String.valueOf(v.getContentDescription())) && !(v instanceof TextView)) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                described(((ViewGroup) v).getChildAt(i), text, found);
            }
        }
    }

    private static void collect(View v, String text, List<TextView> found) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence s = ((TextView) v).getText();
            if (s.length() > 0 && (text == null || text.contentEquals(s))) {
                found.add((TextView) v);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), text, found);
            }
        }
    }
}
