package cn.mivirix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import app.bridge.CaptchaBridge;
import cn.mivirix.ime.HostExample;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The settings page's own controls (app.js run in a browser), from the shell as the launcher starts it. */
public class ShellPageTest extends ShellHost {
    private ShellActivity shell;

    /** The shell as the launcher opens it, its page running, at this route (reached by the page's links). */
    private void start(String link) throws Exception {
        shell = open(null);
        browse(shell);
        if (link != null) {
            go(shell, link);
        }
    }

    /** The keyboard as a user reaches it: signed in, the gesture guide dismissed. */
    private void keyboard() throws Exception {
        host.signIn("page@example.com");
        host.step("click 我知道了");
    }

    // Consent on the page: the packs are listed, and the handwriting switch goes on to its model check.
    @Test
    public void consentLetsPacksAndHandwritingGoOn() throws Exception {
        start(null);
        click(shell, "[data-key=handwriting]");
        assertEquals("请先同意隐私政策", shown("settings-message"));
        click(shell, "#privacy");
        assertTrue(shell.settings.isPrivacyAccepted());
        click(shell, "[data-key=handwriting]");
        until(() -> shown("settings-message").equals("请先下载手写模型，下载完成后再开启"));

        click(shell, "#privacy");
        assertFalse(shell.settings.isPrivacyAccepted());
        click(shell, "#privacy");
        go(shell, "#/settings/language");
        until(() -> shown("packs-list").contains("handwriting-zh"));
    }

    // 双拼 chosen on the page types shuangpin; 九键 too; the page shows a choice made in the keyboard's quick tools.
    @Test
    public void pinyinChoiceReachesTheKeyboard() throws Exception {
        start("#/settings/language");
        choose(shell, "#pinyin-mode", "shuangpin");
        keyboard();
        host.step("type womf");
        assertEquals("我们", host.candidates().get(0));

        choose(shell, "#pinyin-mode", "t9");
        host.focus(0);
        assertEquals("main.t9", host.service.controller.state.slot);
        host.step("tap 工具");
        host.step("click 键盘选择");
        host.step("click 26 键 · 全拼");
        start("#/settings/language");
        assertEquals("full", selected("#pinyin-mode"));
    }

    // Fuzzy pinyin switched off on the page: zong no longer stands for zhong.
    @Test
    public void fuzzyPinyinOffChangesTheCandidates() throws Exception {
        start("#/settings/language");
        click(shell, "[data-key=accentFlat]");
        keyboard();
        host.step("type zongguo");
        assertFalse(host.candidates().toString(), host.candidates().contains("中国"));
    }

    // Letter symbols by swiping up, turned on on the page.
    @Test
    public void letterSwipeUpTypesItsSymbol() throws Exception {
        start("#/settings/language");
        choose(shell, "[data-key=letterSymbolMode]", "swipe");
        keyboard();
        host.step("tap EN");
        host.step("swipeup q");
        assertEquals("1", host.text());
    }

    // Keyboard setup: the page shows the status, opens the system's screens and follows their changes.
    @Test
    public void keyboardSetupFollowsTheSystem() throws Exception {
        start(null);
        assertEquals("键盘还没启用", shown("ime-status"));
        click(shell, "#ime-enable");
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(shell).getNextStartedActivity().getAction());
        // The user enables the keyboard in the system's screen.
        String id = shell.getPackageName() + "/cn.mivirix.ime.MiviRixImeService";
        InputMethodInfo ime = new InputMethodInfo(shell.getPackageName(), "cn.mivirix.ime.MiviRixImeService", "MiviRix", null);
        shadowOf(shell.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(List.of(ime));
        systemChanged(Settings.Secure.ENABLED_INPUT_METHODS);
        assertEquals("键盘已启用，还没选用", shown("ime-status"));
        Intent back = shadowOf(shell).getNextStartedActivity();
        assertEquals(ShellActivity.class.getName(), back.getComponent().getClassName());

        click(shell, "#ime-pick");
        Settings.Secure.putString(shell.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, id);
        systemChanged(Settings.Secure.DEFAULT_INPUT_METHOD);
        assertEquals("键盘已启用，正在使用", shown("ime-status"));
    }

    // A forgotten password: a code by e-mail (through the register button), the reset, then a sign-in with it.
    @Test
    public void passwordResetThenSignIn() throws Exception {
        String email = host.signIn("page@example.com");
        start("#/user/signin");
        type(shell, "signin-id", email);
        type(shell, "signin-password", "new-password");
        click(shell, "#signin-register");
        CaptchaBridge captcha = captchaPage(shell);
        captcha.ready();
        settle(shell);
        captcha.success(shadowOf(shell.captchaView.webView).getLastLoadedUrl().replaceAll(".*sceneId=", ""));
        settle(shell);
        assertEquals("验证码已发到邮箱", shown("signin-message"));
        type(shell, "signin-code", HostExample.server.accounts.mailbox(email));
        click(shell, "#signin-reset");
        assertEquals("密码已重设，已登录", shown("signin-message"));

        click(shell, "#signin-logout");
        assertEquals("未登录", shown("signin-state"));
        click(shell, "#signin-login");
        assertEquals("登录成功", shown("signin-message"));
        assertTrue(shown("signin-state"), shown("signin-state").startsWith("已登录"));
    }

    // The about screen shows the speech engine and WebView state.
    @Test
    public void aboutShowsDiagnostics() throws Exception {
        start("#/user/about");
        assertTrue(shown("about-diagnostics"), shown("about-diagnostics").matches("(?s)朗读：.*；本进程自己播\\s*WebView：.+"));
    }

    /** The system tells its observers that this secure setting changed. */
    private void systemChanged(String name) throws Exception {
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Settings.Secure.getUriFor(name), null);
        settle(shell);
    }
}
