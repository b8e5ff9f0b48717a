// Stand-in for the project's API server: translation, word cards, glosses and the cloud lexicon, worked out from the word lists in data/.
package stubs.server;

import stubs.server.StandInServer.ApiError;
import stubs.server.StandInServer.Call;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The rules of the stand-in:
 * - POST /v2/translate {texts[], from, to, requestId} (signed in, consent given): word by word over
 *   the pair's word list (en-zh.tsv, zh-en.tsv); the longest listed word wins, unknown words stay as
 *   they are. {"translations": [...], from, to}.
 * - POST /v2/word-card {text, from, to}: the word's senses {pos, definitions[], examples[{source,
 *   translation}], synonyms[]}; 404 not_found for a word the list lacks.
 * - POST /v2/gloss {to, words[{word, reading?}], context?} (or {items[], to}): one gloss a word, in
 *   order, {gloss, pos} or null; a word over 32 characters is invalid_request.
 * - Translated characters count against the account's monthly quota (Accounts.Account.quotaUsed /
 *   quotaLimit): past it, 403 quota_exhausted. A request over 5000 characters is too_long.
 * - GET /v2/lexicon?q&mode&limit (no sign-in): words of lexicon.tsv whose full pinyin (mode
 *   "pinyin"), syllable initials ("initials") or T9 digits ("") start with q. More than
 *   lexiconPerMinute requests from one address in a minute get 429 rate_limited with retryAfter.
 */
public final class Cloud {
    static final int MAX_CHARS = 5000, MAX_GLOSS_WORD = 32;
    static final String DIGITS = "22233344455566677778889999";

    /** One entry of a word list. */
    public record Entry(String word, String pos, List<String> senses, List<String[]> examples, List<String> synonyms) {}

    private record Lexeme(String[] syllables, String word) {}

    private final Accounts accounts;
    private final Map<String, Map<String, Entry>> lists = new HashMap<>();
    private final List<Lexeme> lexicon = new ArrayList<>();
    private final Map<String, ArrayDeque<Long>> lexiconCalls = new HashMap<>();
    /** Requests a minute one address may make to /v2/lexicon. */
    public volatile int lexiconPerMinute = 120;

    Cloud(Accounts accounts) {
        this.accounts = accounts;
        lists.put("en-zh", load("en-zh.tsv"));
        lists.put("zh-en", load("zh-en.tsv"));
        for (String[] row : rows("lexicon.tsv")) lexicon.add(new Lexeme(row[0].split("'"), row[1]));
    }

    /** POST /v2/translate */
    Object translate(Call c) throws ApiError {
        Accounts.Account a = signedIn(c);
        if (!(c.body.get("texts") instanceof List<?> texts) || texts.isEmpty()) throw new ApiError(400, "invalid_request", "field", "texts");
        int chars = 0;
        for (Object t : texts) {
            if (!(t instanceof String s)) throw new ApiError(400, "invalid_request", "field", "texts");
            chars += s.length();
        }
        String from = c.opt("from") != null ? c.opt("from") : detect((String) texts.get(0));
        String to = c.str("to");
        Map<String, Entry> list = pair(from, to);
        charge(a, chars);
        List<Object> out = new ArrayList<>();
        for (Object t : texts) out.add(from.equals("zh") ? zhToEn((String) t, list) : enToZh((String) t, list));
        return Json.obj("translations", out, "from", from, "to", to);
    }

    /** POST /v2/word-card */
    Object wordCard(Call c) throws ApiError {
        Accounts.Account a = signedIn(c);
        String text = c.str("text").trim();
        String from = c.opt("from") != null ? c.opt("from") : detect(text);
        Map<String, Entry> list = pair(from, c.str("to"));
        Entry e = list.get(key(text));
        if (e == null) throw new ApiError(404, "not_found", "text", text);
        charge(a, text.length());
        List<Object> examples = new ArrayList<>();
        for (String[] x : e.examples) examples.add(Json.obj("source", x[0], "translation", x[1]));
        Map<String, Object> sense = Json.obj("pos", e.pos, "definitions", e.senses, "examples", examples, "synonyms", e.synonyms);
        return Json.obj("text", e.word, "from", from, "senses", List.of(sense));
    }

    /** POST /v2/gloss */
    Object gloss(Call c) throws ApiError {
        Accounts.Account a = signedIn(c);
        String to = c.str("to");
        Object words = c.body.containsKey("words") ? c.body.get("words") : c.body.get("items");
        if (!(words instanceof List<?> list)) throw new ApiError(400, "invalid_request", "field", "words");
        List<String> asked = new ArrayList<>();
        int chars = 0;
        for (Object w : list) {
            String word = w instanceof Map<?, ?> m && m.get("word") instanceof String s ? s : w instanceof String s ? s : null;
            if (word == null || word.isBlank() || word.length() > MAX_GLOSS_WORD) throw new ApiError(400, "invalid_request", "field", "words");
            asked.add(word);
            chars += word.length();
        }
        charge(a, chars);
        List<Object> glosses = new ArrayList<>();
        for (String word : asked) {
            String from = detect(word);
            Map<String, Entry> dict = from.equals(to) ? null : lists.get(from + "-" + to);
            Entry e = dict == null ? null : dict.get(key(word));
            glosses.add(e == null ? null : Json.obj("gloss", e.senses.get(0), "pos", e.pos));
        }
        return Json.obj("glosses", glosses, "to", to);
    }

    /** GET /v2/lexicon */
    Object lexicon(Call c) throws ApiError {
        String caller = c.exchange.getRemoteAddress().getAddress().getHostAddress();
        long now = System.currentTimeMillis();
        synchronized (lexiconCalls) {
            ArrayDeque<Long> calls = lexiconCalls.computeIfAbsent(caller, k -> new ArrayDeque<>());
            while (!calls.isEmpty() && now - calls.peekFirst() >= Accounts.MINUTE) calls.removeFirst();
            if (calls.size() >= lexiconPerMinute) {
                throw new ApiError(429, "rate_limited", "retryAfter", (Accounts.MINUTE - (now - calls.peekFirst()) + 999) / 1000);
            }
            calls.addLast(now);
        }
        String q = c.query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        String mode = c.query.getOrDefault("mode", "");
        int limit;
        try {
            limit = Math.max(1, Math.min(20, Integer.parseInt(c.query.getOrDefault("limit", "5"))));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "invalid_request", "field", "limit");
        }
        if (q.isEmpty()) throw new ApiError(400, "invalid_request", "field", "q");
        List<Object> out = new ArrayList<>();
        for (Lexeme x : lexicon) {
            String letters = String.join("", x.syllables);
            String key = switch (mode) {
                case "pinyin" -> letters;
                case "initials" -> initials(x.syllables);
                case "" -> t9(letters);
                default -> throw new ApiError(400, "invalid_request", "field", "mode");
            };
            if (key.startsWith(q) && out.size() < limit) out.add(Json.obj("text", x.word, "pinyin", String.join("'", x.syllables)));
        }
        return Json.obj("candidates", out);
    }

    private Accounts.Account signedIn(Call c) throws ApiError {
        Accounts.Account a = accounts.authorize(c).account;
        if (!Accounts.CONSENT_VERSION.equals(a.consent)) throw new ApiError(403, "consent_required", "current", Accounts.CONSENT_VERSION);
        return a;
    }

    private void charge(Accounts.Account a, int chars) throws ApiError {
        if (chars > MAX_CHARS) throw new ApiError(400, "too_long", "limit", MAX_CHARS);
        synchronized (accounts) {
            if (a.quotaUsed + chars > a.quotaLimit) throw new ApiError(403, "quota_exhausted", "used", a.quotaUsed, "limit", a.quotaLimit);
            a.quotaUsed += chars;
        }
    }

    private Map<String, Entry> pair(String from, String to) throws ApiError {
        Map<String, Entry> list = lists.get(from + "-" + to);
        if (list == null) throw new ApiError(400, "unsupported_language", "from", from, "to", to);
        return list;
    }

    static String detect(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN) return "zh";
        }
        return "en";
    }

    private static String key(String word) {
        return word.trim().toLowerCase(Locale.ROOT);
    }

    private static String initials(String[] syllables) {
        StringBuilder b = new StringBuilder();
        for (String s : syllables) b.append(s.charAt(0));
        return b.toString();
    }

    private static String t9(String letters) {
        StringBuilder b = new StringBuilder();
        for (char ch : letters.toCharArray()) b.append(ch >= 'a' && ch <= 'z' ? DIGITS.charAt(ch - 'a') : ch);
        return b.toString();
    }

    private static final Pattern EN_TOKEN = Pattern.compile("[A-Za-z']+|\\s+|.", Pattern.DOTALL);
    private static final String EN_PUNCT = ",.!?;:", ZH_PUNCT = "，。！？；：";

    /** English to Chinese: each listed word becomes its first sense; spaces between Chinese words go. */
    static String enToZh(String text, Map<String, Entry> list) {
        List<String> parts = new ArrayList<>();
        List<Boolean> cjk = new ArrayList<>();
        Matcher m = EN_TOKEN.matcher(text);
        while (m.find()) {
            String t = m.group();
            Entry e = Character.isLetter(t.charAt(0)) ? list.get(key(t)) : null;
            int p = t.length() == 1 ? EN_PUNCT.indexOf(t.charAt(0)) : -1;
            parts.add(e != null ? e.senses.get(0) : p >= 0 ? String.valueOf(ZH_PUNCT.charAt(p)) : t);
            cjk.add(e != null || p >= 0);
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            boolean space = parts.get(i).isBlank();
            boolean nextToChinese = i > 0 && cjk.get(i - 1) || i + 1 < parts.size() && cjk.get(i + 1);
            if (space && nextToChinese && i > 0 && i + 1 < parts.size()) continue;
            if (space && (i == 0 || i + 1 == parts.size())) continue;
            b.append(parts.get(i));
        }
        return b.toString();
    }

    /** Chinese to English: the longest listed word at each place becomes its first sense, words spaced. */
    static String zhToEn(String text, Map<String, Entry> list) {
        StringBuilder b = new StringBuilder();
        int i = 0;
        boolean sentenceStart = true;
        while (i < text.length()) {
            char ch = text.charAt(i);
            int p = ZH_PUNCT.indexOf(ch);
            if (p >= 0 || EN_PUNCT.indexOf(ch) >= 0) {
                b.append(p >= 0 ? EN_PUNCT.charAt(p) : ch);
                sentenceStart = ".!?".indexOf(b.charAt(b.length() - 1)) >= 0;
                i++;
                continue;
            }
            if (Character.isWhitespace(ch)) {
                i++;
                continue;
            }
            String word = null;
            Entry e = null;
            for (int n = Math.min(4, text.length() - i); n >= 1 && e == null; n--) {
                word = text.substring(i, i + n);
                e = list.get(word);
            }
            String out = e != null ? e.senses.get(0) : word;
            if (sentenceStart && !out.isEmpty()) out = Character.toUpperCase(out.charAt(0)) + out.substring(1);
            if (b.length() > 0) b.append(' ');
            b.append(out);
            sentenceStart = false;
            i += word.length();
        }
        return b.toString();
    }

    private static Map<String, Entry> load(String name) {
        Map<String, Entry> out = new LinkedHashMap<>();
        for (String[] r : rows(name)) {
            List<String[]> examples = new ArrayList<>();
            if (r.length > 3 && !r[3].isEmpty()) {
                for (String x : r[3].split("\\|\\|")) examples.add(x.split("\\|", 2));
            }
            List<String> synonyms = r.length > 4 && !r[4].isEmpty() ? List.of(r[4].split(",")) : List.of();
            out.put(key(r[0]), new Entry(r[0], r[1], List.of(r[2].split("；")), examples, synonyms));
        }
        return out;
    }

    /** The tab-separated rows of a file under data/, from the class path or the source folder. */
    static List<String[]> rows(String name) {
        String text;
        try (InputStream in = Cloud.class.getResourceAsStream("data/" + name)) {
            if (in != null) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } else {
                Path file = Paths.get("stubs/server/src/stubs/server/data", name);
                if (!Files.exists(file)) file = Paths.get(System.getProperty("mivirix.serverData", "data"), name);
                text = Files.readString(file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<String[]> out = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (!line.isBlank() && !line.startsWith("#")) out.add(line.split("\t"));
        }
        return out;
    }
}
