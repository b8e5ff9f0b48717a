package cn.mivirix.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import app.bridge.JsBridge;
import cn.mivirix.ime.HostExample;
import cn.mivirix.ime.HostSystem;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The shell tests' host: the shell started as Android starts it, and the page's calls through zcBridge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi", shadows = {HostSystem.class, ShellHost.Page.class})
public abstract class ShellHost {
    protected int nextId = 1;
    /** The stand-in server and the keyboard service, as the host makes them; it sets mivirix.server. */
    protected final HostExample host = new HostExample();

    /** The page's WebView: every script run in it, in order, as the page would receive it. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        static final List<String> scripts = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Before
    public void startServer() throws Exception {
        Page.scripts.clear();
        host.start(0);
    }

    protected static ShellActivity open(String route) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShellActivity.class);
        if (route != null) {
            intent.putExtra("cn.mivirix.route", route);
        }
        return Robolectric.buildActivity(ShellActivity.class, intent).setup().get();
    }

    protected static String body(WebResourceResponse response) throws Exception {
        try (InputStream in = response.getData()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** Calls the bridge as the page does (zcBridge.call(id, method, json)) and returns the page's zcReply value. */
    protected JSONObject call(ShellActivity shell, String method, JSONObject params) throws Exception {
        int id = nextId++;
        JsBridge bridge = (JsBridge) shadowOf(shell.webView).getJavascriptInterface("zcBridge");
        bridge.call(id, method, params.toString());
        String prefix = "window.zcReply && zcReply(" + id + ",";
        for (int i = 0; i < 200; i++) {
            ShadowLooper.shadowMainLooper().idle();
            for (String js : Page.scripts) {
                if (js.startsWith(prefix)) {
                    return new JSONObject(js.substring(prefix.length(), js.length() - 1));
                }
            }
            ((ExecutorService) shell.executor).submit(() -> { }).get();
            ((ExecutorService) shell.ioExecutor).submit(() -> { }).get();
            ((ExecutorService) ShellActivity.backgroundExecutor).submit(() -> { }).get();
        }
        throw new AssertionError("no reply to " + method + ": " + Page.scripts);
    }

    /** The payloads of the events name the page got so far. */
    protected static List<JSONObject> events(String name) throws Exception {
        String prefix = "window.zcEvent && zcEvent(" + JSONObject.quote(name) + ",";
        List<JSONObject> out = new ArrayList<>();
        for (String js : Page.scripts) {
            if (js.startsWith(prefix)) {
                out.add(new JSONObject(js.substring(prefix.length(), js.length() - 1)));
            }
        }
        return out;
    }

    protected JSONObject ok(ShellActivity shell, String method, JSONObject params) throws Exception {
        JSONObject reply = call(shell, method, params);
        assertTrue(method + " failed: " + reply, reply.getBoolean("ok"));
        return reply;
    }
}
