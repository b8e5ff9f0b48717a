package app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.ime.AppServices;
import org.json.JSONObject;

import cn.mivirix.ime.HostExample;
import org.junit.Test;

/** The cloud jobs through the host's way in, against the stand-in server (stubs/server): translation, word cards, glosses, lexicon, speech. */
public class CloudTest extends CloudHost {

    /** Signed in, the gesture guide dismissed, in Chinese. */
    private String shown() {
        return host.screen();
    }

    // Word card: holding a candidate shows its senses, part of speech, synonyms and examples from /v2/word-card.
    @Test
    public void holdingACandidateOpensItsWordCard() throws Exception {
        ready().step("type nihao");
        holdCandidate("你好");
        assertTrue(shown(), shown().contains("1. int. hello；hi"));
        assertTrue(shown(), shown().contains("Hello, world!"));
    }

    // Cloud lexicon: words the local dictionary lacks come from /v2/lexicon; a 429 holds queries back for 60 s.
    @Test
    public void cloudLexiconOffersWordsAndBacksOffOn429() throws Exception {
        ready().step("type bingdundun");
        waitFor("冰墩墩");
        assertTrue(host.candidates().toString(), host.candidates().contains("冰墩墩"));
        host.step("pick " + (host.candidates().indexOf("冰墩墩") + 1));
        assertEquals("冰墩墩", host.text());
        HostExample.server.cloud.lexiconPerMinute = 0;
        try {
            host.step("type tangping");
            assertFalse(host.candidates().contains("躺平"));
            host.step("tap 删除");
            HostExample.server.cloud.lexiconPerMinute = 120;
            host.step("type g");
            assertFalse("backing off", host.candidates().contains("躺平"));
            host.idle(61_000);
            host.step("tap 删除");
            host.step("type g");
            waitFor("躺平");
            assertTrue(host.candidates().toString(), host.candidates().contains("躺平"));
        } finally {
            HostExample.server.cloud.lexiconPerMinute = 120;
        }
    }

    // The client against the stand-in: results, and its error paths (4xx, 5xx, quota, sign-in, 429).
    @Test
    public void clientTranslatesAndReportsErrors() throws Exception {
        host.start(0);
        TranslationClient client = AppServices.INSTANCE.getKeyboardLayout(host.service);
        ApiException e = assertThrows(ApiException.class, () -> client.translate("hello", "zh"));
        assertEquals("not_signed_in", e.errorCode);
        String quota = host.signIn("quota@example.com");
        assertEquals("我爱你", client.translate("I love you", "zh"));
        assertEquals("Hello world!", client.translate("你好世界！", "en"));
        e = assertThrows(ApiException.class, () -> client.translate("bonjour", "fr"));
        assertEquals(400, e.statusCode);
        assertEquals("unsupported_language", e.errorCode);
        e = assertThrows(ApiException.class, () -> client.lookupWordCard("xyzzy", "zh"));
        assertEquals(404, e.statusCode);
        // Expired access tokens are refreshed once, transparently.
        HostExample.server.accounts.expireAccessTokens();
        assertEquals("世界", client.translate("world", "zh"));
        // The monthly quota.
        HostExample.server.accounts.account(quota).quotaLimit = 0;
        e = assertThrows(ApiException.class, () -> client.translate("hello", "zh"));
        assertEquals(403, e.statusCode);
        assertEquals("quota_exhausted", e.errorCode);
        HostExample.server.accounts.account(quota).quotaLimit = 20_000;
        // A server fault is http_500 ("internal").
        HostExample.server.route("/v2/test-fault", call -> {
            throw new IllegalStateException("fault");
        });
        e = assertThrows(ApiException.class, () -> client.postJson("/v2/test-fault", new JSONObject(), TranslationClient.timeouts));
        assertEquals(500, e.statusCode);
    }
}
