package app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.mivirix.ime.HostExample;
import org.junit.Test;

/** More of the cloud: the word card's drags, glosses from /v2/gloss, a changed original, clear and restore. */
public class CloudMoreTest extends CloudHost {

    // The word card: dragging it up expands it, dragging down collapses it, then dismisses it.
    @Test
    public void theWordCardExpandsCollapsesAndIsDismissed() throws Exception {
        ready().step("type nihao");
        holdCandidate("你好");
        assertTrue(host.screen(), host.screen().contains("朗读"));
        app.emoji.WordCardView card = findCard(host.service.keyboardView);
        assertTrue(card != null);
        assertFalse(card.expanded);
        drag(card, -150);
        assertTrue(card.expanded);
        drag(card, 150);
        assertFalse(card.expanded);
        assertTrue(host.screen(), host.screen().contains("朗读"));
        drag(card, 150);
        assertFalse(host.screen(), host.screen().contains("朗读"));
    }

    // With no gloss pack, the candidates' glosses come from /v2/gloss once typing pauses.
    @Test
    public void glossesComeFromTheCloudWithoutAPack() throws Exception {
        host.start(0);
        new app.ime.SettingsStore(host.service).acceptPrivacy();
        host.signIn("cloudgloss@example.com");
        host.step("click 我知道了");
        host.step("type nihao");
        host.until(() -> host.screen().contains("hello"));
        assertTrue(host.screen(), host.screen().contains("shown: [hello, 你好, "));
    }

    // A translation offered for text that has changed since is not put in: the tip asks for a new one.
    @Test
    public void aChangedOriginalIsKeptWithATip() throws Exception {
        ready().step("type nihao");
        host.step("pick 1");
        host.step("tap 工具");
        host.step("click 整句翻译");
        waitForShown("Hello");
        host.editor.append("吗");
        host.settle();
        host.step("click Hello");
        waitForShown("原文改过了");
        assertTrue(host.screen(), host.screen().contains("原文改过了，请重新翻译"));
        assertEquals("你好吗", host.text());
    }

    // After the field is replaced by its translation, clearing it (backspace up) keeps the text,
    // and backspace down brings it back.
    @Test
    public void theReplacedFieldIsClearedAndRestored() throws Exception {
        ready().step("type nihao");
        host.step("pick 1");
        host.step("tap 工具");
        host.step("click 整句翻译");
        waitForShown("Hello");
        host.step("click Hello");
        assertEquals("Hello", host.text());
        host.step("swipeup 删除");
        host.until(() -> host.text().isEmpty());
        assertEquals("", host.text());
        host.touchKey("删除", 1, 0);
        host.settle();
        assertEquals("Hello", host.text());
    }

    // A tap on the dimmed backdrop above the word card dismisses it.
    @Test
    public void aTapOutsideTheWordCardDismissesIt() throws Exception {
        ready().step("type nihao");
        holdCandidate("你好");
        assertTrue(host.screen(), host.screen().contains("朗读"));
        app.emoji.WordCardView card = findCard(host.service.keyboardView);
        int[] at = new int[2];
        card.getLocationInWindow(at);
        float x = at[0] + card.getWidth() / 2f;
        float y = at[1] + 5;
        assertTrue(y < at[1] + card.contentLayout.getTop());
        long down = android.os.SystemClock.uptimeMillis();
        HostExample.send(card.getRootView(), android.view.MotionEvent.ACTION_DOWN, down, x, y);
        host.idle(16);
        HostExample.send(card.getRootView(), android.view.MotionEvent.ACTION_UP, down, x, y);
        host.settle();
        assertFalse(host.screen(), host.screen().contains("朗读"));
    }

    private static app.emoji.WordCardView findCard(android.view.View v) {
        if (v instanceof app.emoji.WordCardView && v.isShown()) {
            return (app.emoji.WordCardView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                app.emoji.WordCardView f = findCard(((android.view.ViewGroup) v).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A drag on the card's handle area by dy dp, in steps, then a release. */
    private void drag(app.emoji.WordCardView card, int dyDp) {
        android.view.View content = card.contentLayout;
        int[] at = new int[2];
        content.getLocationInWindow(at);
        float x = at[0] + content.getWidth() / 2f;
        float y = at[1] + content.getTranslationY() + 10;
        float dy = dyDp * card.getResources().getDisplayMetrics().density;
        android.view.View root = card.getRootView();
        long down = android.os.SystemClock.uptimeMillis();
        HostExample.send(root, android.view.MotionEvent.ACTION_DOWN, down, x, y);
        for (int i = 1; i <= 10; i++) {
            HostExample.send(root, android.view.MotionEvent.ACTION_MOVE, down, x, y + dy * i / 10);
        }
        HostExample.send(root, android.view.MotionEvent.ACTION_UP, down, x, y + dy);
        host.settle();
    }
}
