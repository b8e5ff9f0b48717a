/*
 * Exercises the shell activity's account, inbox and feedback jobs by calling the page bridge the
 * way the web page does. Each test then checks the reply and the server's account and support
 * records through HostExample.server. Most calls go through the inherited ok and call helpers.
 * send and replyTo split a call in two, so the captcha test can act between request and reply.
 * signIn registers a fresh nanoTime-suffixed address each time, so tests never share an account.
 * signInElsewhere posts straight to the login endpoint to fill device slots.
 */
package cn.mivirix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.bridge.JsBridge;
import app.client.NoticeSync;
import cn.mivirix.ime.HostExample;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.Accounts;
import stubs.server.Support;

/** The shell's account, inbox and feedback jobs as the page calls them, against the stand-in server. */
public class ShellAccountTest extends ShellHost {
    /**
     * Used by every registration and login here, including the direct HTTP login in
     * signInElsewhere.
     */
    static final String PASSWORD = "password123";
    /**
     * A PNG data URL sent as a feedback image attachment.
     */
    static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    @Test
    public void registersThroughTheCaptchaPage() throws Exception {
        ShellActivity shell = open("/user/signin");
        // nanoTime keeps the address unique across the tests that share the server.
        String email = "captcha" + System.nanoTime() + "@example.com";
        String scene = ok(shell, "account.captcha", new JSONObject()).getJSONObject("value").getString("sceneId");
        // Asking for a captcha loads the captcha page into its own web view, with the returned
        // scene id in the query.
        assertTrue(shadowOf(shell.captchaView.webView).getLastLoadedUrl().endsWith("/ui/captcha.html?prefix=standin&sceneId=" + scene));

        // The page asks for the verification while the captcha page still loads; a second ask is refused.
        int first = send(shell, "account.captchaVerify");
        // A second verify asked while the first is still pending is answered at once with an
        // error.
        JSONObject busy = call(shell, "account.captchaVerify", new JSONObject());
        assertEquals("人机验证正在进行", busy.getString("message"));
        // Back closes the captcha: the verification answers with no param.
        shell.handleBack();
        // isNull is true both for a JSON null and for a missing key, so either form passes.
        assertTrue(replyTo(shell, first).getJSONObject("value").isNull("param"));

        int second = send(shell, "account.captchaVerify");
        // Once the captcha page reports ready, the shell evaluates the page's verify call. idle
        // runs that main-thread work before the last script is read.
        captchaPage(shell).ready();
        ShadowLooper.shadowMainLooper().idle();
        assertEquals("zcVerify()", shadowOf(shell.captchaView.webView).getLastEvaluatedJavascript());
        // Success answers the pending second request with the param that registration then sends.
        captchaPage(shell).success(scene);
        String param = replyTo(shell, second).getJSONObject("value").getString("param");

        ok(shell, "account.register", new JSONObject().put("email", email).put("password", PASSWORD).put("captchaVerifyParam", param));
        // The code is read from the server's mailbox for the address; verifying it leaves the
        // shell signed in.
        ok(shell, "account.verify", new JSONObject().put("email", email).put("code", HostExample.server.accounts.mailbox(email)));
        assertTrue(shell.getAccount().isLoggedIn());
    }

    @Test
    public void profileAcceptsANewConsentAndTakesANickname() throws Exception {
        ShellActivity shell = open("/user/signin");
        String email = signIn(shell);
        Accounts.Account account = HostExample.server.accounts.account(email);
        // The policy changed since the account agreed: reading the profile signs the new one.
        account.consent = "2025-01-01";
        JSONObject profile = ok(shell, "account.profile", new JSONObject()).getJSONObject("value");
        // Reading the profile accepted the newer policy, so consent is no longer required and the
        // account holds the current version.
        assertFalse(profile.getJSONObject("consent").getBoolean("required"));
        assertEquals(Accounts.CONSENT_VERSION, account.consent);

        assertEquals("小次", ok(shell, "account.nickname", new JSONObject().put("nickname", "小次")).getJSONObject("value").getString("nickname"));
        // 21 characters is one over the limit; the refused call leaves the earlier nickname in
        // place.
        JSONObject tooLong = call(shell, "account.nickname", new JSONObject().put("nickname", "长".repeat(21)));
        assertEquals("昵称最多 20 个字", tooLong.getString("message"));
        assertEquals("小次", account.nickname);
    }

    @Test
    public void devicesAreListedRemovedAndReplaced() throws Exception {
        ShellActivity shell = open("/user/signin");
        String email = signIn(shell);
        signInElsewhere(email, "tablet");
        // The two devices are this shell and the tablet.
        assertEquals(2, ok(shell, "account.profile", new JSONObject()).getJSONObject("value").getJSONArray("devices").length());
        // Removal returns the remaining list, where the shell's own device is marked current.
        JSONArray left = ok(shell, "account.removeDevice", new JSONObject().put("id", "tablet")).getJSONObject("value").getJSONArray("devices");
        assertEquals(1, left.length());
        assertTrue(left.getJSONObject(0).getBoolean("current"));

        // Two other devices hold the account: signing in names them, and may replace one.
        signInElsewhere(email, "tablet");
        // Logging out frees this shell's slot, so the tablet and the laptop fill both slots.
        ok(shell, "account.logout", new JSONObject());
        signInElsewhere(email, "laptop");
        JSONObject full = call(shell, "account.login", new JSONObject().put("id", email).put("password", PASSWORD));
        // The refusal carries code device_limit, a message, and a body listing the devices that
        // could be replaced.
        assertEquals("device_limit", full.getString("code"));
        assertEquals("已在 2 台设备登录，请先在其他设备上退出一台（30 天未使用的设备会自动释放）", full.getString("message"));
        assertEquals(2, full.getJSONObject("body").getJSONArray("devices").length());
        // replace names the device to drop. Logging in takes its slot and leaves the laptop and
        // this shell.
        ok(shell, "account.login", new JSONObject().put("id", email).put("password", PASSWORD).put("replace", "tablet"));
        java.util.Map devices = HostExample.server.accounts.account(email).devices;
        assertEquals(2, devices.size());
        assertTrue(devices.containsKey("laptop") && !devices.containsKey("tablet"));
    }

    @Test
    public void deletingTheAccountNeedsItsPassword() throws Exception {
        ShellActivity shell = open("/user/signin");
        String email = signIn(shell);
        // A wrong password is refused and the session stays signed in.
        JSONObject wrong = call(shell, "account.delete", new JSONObject().put("password", "not-the-password"));
        assertEquals("账号或密码不对", wrong.getString("message"));
        assertTrue(shell.getAccount().isLoggedIn());

        ok(shell, "account.delete", new JSONObject().put("password", PASSWORD));
        assertFalse(shell.getAccount().isLoggedIn());
        assertNull(HostExample.server.accounts.account(email));
        // The scene id is passed as the captcha param, as in signIn. The deleted address is still
        // refused, with a waiting-period message.
        String scene = ok(shell, "account.captcha", new JSONObject()).getJSONObject("value").getString("sceneId");
        JSONObject again = call(shell, "account.register", new JSONObject().put("email", email).put("password", PASSWORD).put("captchaVerifyParam", scene));
        assertTrue(again.getString("message"), again.getString("message").matches("这个邮箱 .* 后才能重新注册"));
    }

    @Test
    public void aCardResetsAnUsedQuota() throws Exception {
        ShellActivity shell = open("/user/cards");
        String email = signIn(shell);
        // With nothing used this month, using a card is refused.
        assertEquals("本月额度还没用，不需要重置", call(shell, "account.useCard", new JSONObject()).getString("message"));
        Accounts.Account account = HostExample.server.accounts.account(email);
        // The server record is edited directly: some quota used and one card to spend.
        account.quotaUsed = 500;
        account.cards = 1;
        // useCard answers with the profile: used quota back to 0 and cards down to 0.
        JSONObject profile = ok(shell, "account.useCard", new JSONObject()).getJSONObject("value");
        assertEquals(0, profile.getJSONObject("quota").getInt("used"));
        assertEquals(0, profile.getInt("cards"));
    }

    @Test
    public void inboxSyncsOnOpenAndKeepsWhatWasRead() throws Exception {
        ShellActivity shell = open("/settings");
        // Opening the shell fetched the notices and told the page.
        ((ExecutorService) shell.executor).submit(() -> { }).get();
        ShadowLooper.shadowMainLooper().idle();
        assertEquals("window.zcEvent && zcEvent(\"inbox.changed\",{})", shadowOf(shell.webView).getLastEvaluatedJavascript());
        JSONObject inbox = ok(shell, "inbox.list", new JSONObject()).getJSONObject("value");
        JSONArray notices = inbox.getJSONArray("notices");
        assertEquals(2, notices.length());
        assertEquals("隐私政策更新", notices.getJSONObject(0).getString("title"));
        ok(shell, "inbox.read", new JSONObject().put("id", notices.getJSONObject(0).getLong("id")));
        // Marking the first notice read stores its id; that notice has id 2, so read is [2].
        assertEquals("[2]", ok(shell, "inbox.list", new JSONObject()).getJSONObject("value").getJSONArray("read").toString());

        // Signed in, the account's notices come too, but not within 30 s of the last sync.
        signIn(shell);
        // This sync falls within 30 s of the one at open, so it fetches nothing new and the count
        // stays 2.
        ok(shell, "inbox.sync", new JSONObject());
        assertEquals(2, ok(shell, "inbox.list", new JSONObject()).getJSONObject("value").getJSONArray("notices").length());
        ((NoticeSync) shell.inboxLazy.getValue()).lastSyncTime -= 31_000;
        ok(shell, "inbox.sync", new JSONObject());
        inbox = ok(shell, "inbox.list", new JSONObject()).getJSONObject("value");
        assertEquals(3, inbox.getJSONArray("notices").length());
        assertEquals("[2]", inbox.getJSONArray("read").toString());
    }

    @Test
    public void feedbackArrivesWithTheCrashLog() throws Exception {
        String marker = "crash-" + System.nanoTime();
        // A thread of the app dies; the keyboard service's handler records it.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException(marker);
        });
        crashing.start();
        // join waits until the thread has died and its uncaught exception has been handled, before
        // the shell reads the log.
        crashing.join();
        ShellActivity shell = open("/user/feedback");
        String log = ok(shell, "feedback.log", new JSONObject()).getString("value");
        assertTrue(log, log.startsWith("== 最近的崩溃 ==") && log.contains(marker));

        ok(shell, "feedback.send", new JSONObject().put("text", "候选词不对").put("contact", "me@example.com")
                .put("withLog", true).put("images", new JSONArray().put(PNG)));
        List<Support.Feedback> received = HostExample.server.support.received();
        // The newest feedback is the last one received, so feedback sent by earlier tests does not
        // interfere.
        Support.Feedback feedback = received.get(received.size() - 1);
        assertEquals("候选词不对", feedback.text());
        assertEquals("me@example.com", feedback.contact());
        assertTrue(feedback.log().contains(marker));
        assertEquals(1, feedback.images().size());

        // An image of an unsupported type is refused with its own message.
        JSONObject refused = call(shell, "feedback.send", new JSONObject().put("text", "截图").put("images", new JSONArray().put("data:image/heic;base64,AAAAGGZ0eXBoZWlj")));
        assertEquals("图片格式不支持，请换一张", refused.getString("message"));
    }

    /** Registers a new address and signs in through the bridge (captcha, e-mail code); returns the address. */
    private String signIn(ShellActivity shell) throws Exception {
        String email = "user" + System.nanoTime() + "@example.com";
        // No captcha page is involved here: the scene id itself is passed as the verify param.
        String scene = ok(shell, "account.captcha", new JSONObject()).getJSONObject("value").getString("sceneId");
        ok(shell, "account.register", new JSONObject().put("email", email).put("password", PASSWORD).put("captchaVerifyParam", scene));
        ok(shell, "account.verify", new JSONObject().put("email", email).put("code", HostExample.server.accounts.mailbox(email)));
        return email;
    }

    /** The same account signs in on another device. */
    private static void signInElsewhere(String email, String device) throws Exception {
        // Skips the shell entirely. A raw POST with a device id and name makes the server record
        // one more device for the account.
        HttpURLConnection c = (HttpURLConnection) new URL(HostExample.server.url() + "/v2/auth/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(new JSONObject().put("id", email).put("password", PASSWORD)
                .put("device", new JSONObject().put("id", device).put("name", device)).toString().getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and reads the status; anything but 200 fails the test.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** The page's zcBridge.call, without waiting for the answer; returns the request id. */
    private int send(ShellActivity shell, String method) {
        // nextId is shared state, so each send and call in a test uses a distinct id.
        int id = nextId++;
        ((JsBridge) shadowOf(shell.webView).getJavascriptInterface("zcBridge")).call(id, method, "{}");
        ShadowLooper.shadowMainLooper().idle();
        return id;
    }

    /** The answer to request id, which must be the last script the page got. */
    private static JSONObject replyTo(ShellActivity shell, int id) throws Exception {
        ShadowLooper.shadowMainLooper().idle();
        String js = shadowOf(shell.webView).getLastEvaluatedJavascript();
        String prefix = "window.zcReply && zcReply(" + id + ",";
        assertTrue(js, js.startsWith(prefix));
        // The reply arrives as a script. Example: for id 3, js is window.zcReply &&
        // zcReply(3,{"value":{}}). Cutting the prefix and the closing parenthesis leaves
        // {"value":{}} to parse.
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }
}
