/*
 * Tests of the settings shell as Android starts it. open() builds the activity from an intent,
 * interceptAsset serves the page and its files, and ok() and call() drive zcBridge and read the
 * reply the shell hands back to the page as a script. Before each test, ShellHost clears the
 * recorded scripts and starts the host's server. The captcha scene and the mailed codes come from
 * HostExample.server.
 */
package cn.mivirix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import app.ime.SettingsStore;
import cn.mivirix.ime.HostExample;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The settings shell as Android starts it: its page from the assets, settings and sign-in through zcBridge. */
public class ShellTest extends ShellHost {
    @Test
    public void loadsThePageFromTheVirtualHostOnly() throws Exception {
        // With no route, open() gives the launcher's MAIN intent, so the shell loads its plain
        // page URL.
        ShellActivity shell = open(null);
        ShadowWebView web = shadowOf(shell.webView);
        assertEquals(ShellActivity.PAGE, web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface("zcBridge"));

        // The fragment is part of the URI asked for, but the page itself is still served, so
        // fragment routing is left to the page.
        WebResourceResponse page = ShellActivity.interceptAsset(shell, Uri.parse(ShellActivity.PAGE + "#/settings"));
        // The asset answer leaves the status unset (0), which the WebView takes as 200.
        assertTrue(page.getStatusCode() < 400);
        assertEquals("text/html", page.getMimeType());
        String html = body(page);
        // Each route the page offers must appear as a data-route attribute in the served HTML.
        for (String route : new String[] {"/settings", "/settings/language", "/user/signin", "/user/cards", "/user/feedback", "/user/about"}) {
            assertTrue(route, html.contains("data-route=\"" + route + "\""));
        }
        WebResourceResponse script = ShellActivity.interceptAsset(shell, Uri.parse("https://" + ShellActivity.HOST + "/ui/app.js"));
        assertEquals("text/javascript", script.getMimeType());
        assertTrue(body(script).contains("zcBridge.call("));
        WebResourceResponse captcha = ShellActivity.interceptAsset(shell, Uri.parse("https://" + ShellActivity.HOST + "/ui/captcha.html?sceneId=x"));
        assertTrue(body(captcha).contains("zcCaptcha.success"));

        // The shell's host is told apart from a foreign one: a foreign host gets 403, and a
        // missing file on the shell's own host gets 404.
        assertEquals(403, ShellActivity.interceptAsset(shell, Uri.parse("https://example.com/ui/index.html")).getStatusCode());
        assertEquals(404, ShellActivity.interceptAsset(shell, Uri.parse("https://" + ShellActivity.HOST + "/ui/none.html")).getStatusCode());
    }

    // The keyboard opens the shell at a route: 去登录 on its sign-in panel opens /user/signin.
    @Test
    public void theKeyboardOpensTheShellAtItsRoute() throws Exception {
        host.step("click 去登录");
        // The shell is built from the intent the keyboard started, not from open(), so the route
        // comes from the keyboard's own extras.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShellActivity shell = Robolectric.buildActivity(ShellActivity.class, intent).setup().get();
        assertEquals(ShellActivity.PAGE + "#/user/signin", shadowOf(shell.webView).getLastLoadedUrl());
        assertEquals("/user/signin", shell.currentRoute());
    }

    @Test
    public void settingsSetChangesTheKeyboard() throws Exception {
        ShellActivity shell = open("/settings");
        JSONObject before = ok(shell, "settings.get", new JSONObject()).getJSONObject("value");
        // Without this check, a default of send would let the test pass without anything changing.
        assertTrue(!"send".equals(before.optString("enterMode")));

        JSONObject after = ok(shell, "settings.set", new JSONObject().put("enterMode", "send").put("clipboardHistory", false))
                .getJSONObject("value");
        assertEquals("send", after.getString("enterMode"));
        assertEquals(false, after.getBoolean("clipboardHistory"));
        // A fresh SettingsStore reads shared preferences directly, so this proves the value was
        // stored and not only echoed in the reply.
        SettingsStore store = new SettingsStore(shell);
        assertEquals("send", store.prefs.getString("enterMode", null));
        assertEquals(false, store.prefs.getBoolean("clipboardHistory", true));

        // A keyboard started after the change sends on enter.
        HostExample host = new HostExample().start(0);
        // This keyboard is started after the change, so its controller reads the stored enterMode
        // at start.
        assertEquals("send", host.service.controller.state.enterMode);
    }

    @Test
    public void signsInThroughTheBridge() throws Exception {
        ShellActivity shell = open("/user/signin");
        // The time in the address keeps it new on each run, so registering does not meet an
        // earlier account.
        String email = "shell" + System.nanoTime() + "@example.com";
        JSONObject captcha = ok(shell, "account.captcha", new JSONObject()).getJSONObject("value");
        // The captcha page answers zcCaptcha.success(sceneId) with the stand-in server's scene.
        ok(shell, "account.register", new JSONObject().put("email", email).put("password", "password123")
                .put("captchaVerifyParam", captcha.getString("sceneId")));
        // A refusal is expected here, so this goes through call(), because ok() would fail the
        // test when ok is false.
        JSONObject wrong = call(shell, "account.verify", new JSONObject().put("email", email).put("code", "000000x"));
        assertEquals(false, wrong.getBoolean("ok"));
        // This is the code the server mailed to this address on register.
        ok(shell, "account.verify", new JSONObject().put("email", email).put("code", HostExample.server.accounts.mailbox(email)));
        assertTrue(shell.getAccount().isLoggedIn());
        JSONObject profile = ok(shell, "account.profile", new JSONObject());
        assertTrue(profile.toString(), profile.toString().contains(email));
        ok(shell, "account.logout", new JSONObject());
        assertTrue(!shell.getAccount().isLoggedIn());
        // Signing in again with the registered password shows that the account outlived the
        // logout.
        ok(shell, "account.login", new JSONObject().put("id", email).put("password", "password123"));
        assertTrue(shell.getAccount().isLoggedIn());
    }
}
