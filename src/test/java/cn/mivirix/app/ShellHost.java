package cn.mivirix.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import app.bridge.CaptchaBridge;
import app.bridge.JsBridge;
import cn.mivirix.ime.HostExample;
import cn.mivirix.ime.HostSystem;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.htmlunit.BrowserVersion;
import org.htmlunit.WebClient;
import org.htmlunit.WebConnection;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.WebWindow;
import org.htmlunit.corejs.javascript.BaseFunction;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.NativeObject;
import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.corejs.javascript.Undefined;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlSelect;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.javascript.JavaScriptEngine;
import org.htmlunit.util.NameValuePair;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The shell tests' host: the shell started as Android starts it, and the page's calls through zcBridge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi", shadows = {HostSystem.class, ShellHost.Page.class})
public abstract class ShellHost {
    protected int nextId = 1;
    /** The stand-in server and the keyboard service, as the host makes them; it sets mivirix.server. */
    protected final HostExample host = new HostExample();

    /**
     * The page's WebView: every script run in it, in order, as the page would receive it; in the shell's
     * WebView, run on the page that browse() loaded.
     */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        static final List<String> scripts = new CopyOnWriteArrayList<>();
        static HtmlPage browser;
        static WebView browsing;
        @RealObject WebView real;

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            if (browser != null && real == browsing) {
                browser.executeJavaScript(script);
            }
            super.evaluateJavascript(script, callback);
        }
    }

    @Before
    public void startServer() throws Exception {
        Page.scripts.clear();
        Page.browser = null;
        host.start(0);
    }

    /**
     * Runs the shell's page as its WebView does, in a headless browser: the URL the shell loaded, served by the
     * shell's own asset interception, with zcBridge handed to the shell's JsBridge (answered later, as Android
     * calls a JavascriptInterface on its own thread).
     */
    protected HtmlPage browse(ShellActivity shell) throws Exception {
        JsBridge bridge = (JsBridge) shadowOf(shell.webView).getJavascriptInterface("zcBridge");
        WebClient client = new WebClient(BrowserVersion.CHROME);
        client.setWebConnection(new WebConnection() {
            @Override
            public WebResponse getResponse(WebRequest request) throws IOException {
                WebResourceResponse r = ShellActivity.interceptAsset(shell, Uri.parse(request.getUrl().toString()));
                byte[] data = r.getData().readAllBytes();
                List<NameValuePair> headers = List.of(new NameValuePair("Content-Type", r.getMimeType() + "; charset=utf-8"));
                return new WebResponse(new WebResponseData(data, r.getStatusCode() == 0 ? 200 : r.getStatusCode(), "", headers), request, 0);
            }

            @Override
            public void close() {
            }
        });
        client.setJavaScriptEngine(new JavaScriptEngine(client) {
            @Override
            public void initialize(WebWindow window, org.htmlunit.Page page) {
                super.initialize(window, page);
                NativeObject zc = new NativeObject();
                zc.put("call", zc, new BaseFunction() {
                    @Override
                    public Object call(Context cx, Scriptable scope, Scriptable self, Object[] args) {
                        int id = (int) Context.toNumber(args[0]);
                        String method = Context.toString(args[1]);
                        String params = Context.toString(args[2]);
                        new Handler(Looper.getMainLooper()).post(() -> bridge.call(id, method, params));
                        return Undefined.instance;
                    }
                });
                ScriptableObject.putProperty((Scriptable) window.getScriptableObject(), "zcBridge", zc);
            }
        });
        Page.browsing = shell.webView;
        Page.browser = client.getPage(shadowOf(shell.webView).getLastLoadedUrl());
        settle(shell);
        return Page.browser;
    }

    /** Lets the shell answer what the page asked: the main looper and the shell's workers, until both are done. */
    protected static void settle(ShellActivity shell) throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.shadowMainLooper().idle();
            drain(shell);
        }
        ShadowLooper.shadowMainLooper().idle();
    }

    /** Waits until the shell's workers have run what they were given so far. */
    private static void drain(ShellActivity shell) throws Exception {
        ((ExecutorService) shell.executor).submit(() -> { }).get();
        ((ExecutorService) shell.ioExecutor).submit(() -> { }).get();
        ((ExecutorService) ShellActivity.backgroundExecutor).submit(() -> { }).get();
    }

    /** Clicks the page's element that the selector finds, as a user taps it, and lets the shell answer. */
    protected static void click(ShellActivity shell, String selector) throws Exception {
        Page.browser.<HtmlElement>querySelector(selector).click();
        settle(shell);
    }

    /** Follows the page's link to this href. */
    protected static void go(ShellActivity shell, String href) throws Exception {
        click(shell, "a[href='" + href + "']");
    }

    /** Picks the option with this value in the page's select that the selector finds. */
    protected static void choose(ShellActivity shell, String selector, String value) throws Exception {
        Page.browser.<HtmlSelect>querySelector(selector).setSelectedAttribute(value, true);
        settle(shell);
    }

    /** Types text into the page's field with this id. */
    protected static void type(ShellActivity shell, String id, String text) throws Exception {
        Page.browser.<HtmlInput>getHtmlElementById(id).type(text);
        settle(shell);
    }

    /** The text the page shows in the element with this id. */
    protected static String shown(String id) {
        return Page.browser.getHtmlElementById(id).asNormalizedText();
    }

    /** The value of the option chosen in the page's select that the selector finds. */
    protected static String selected(String selector) {
        return Page.browser.<HtmlSelect>querySelector(selector).getSelectedOptions().get(0).getValueAttribute();
    }

    /** The captcha page's zcCaptcha, as its script calls it. */
    protected static CaptchaBridge captchaPage(ShellActivity shell) {
        return (CaptchaBridge) shadowOf(shell.captchaView.webView).getJavascriptInterface("zcCaptcha");
    }

    /** Waits as the host does until done, which must come. */
    protected void until(BooleanSupplier done) throws Exception {
        host.until(done);
        assertTrue("timed out; the page got " + Page.scripts, done.getAsBoolean());
    }

    protected static ShellActivity open(String route) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShellActivity.class);
        if (route != null) {
            intent.putExtra("cn.mivirix.route", route);
        } else {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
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
            drain(shell);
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
