// Stand-in for the project's API server: accounts, captcha, e-mail codes, tokens and devices (/v2/auth/*, /v2/me*), in memory.
package stubs.server;

import stubs.server.StandInServer.ApiError;
import stubs.server.StandInServer.Call;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The rules of the stand-in:
 * - Captcha: GET /v2/auth/captcha issues {prefix, sceneId}. The verify param is the sceneId itself
 *   (a stand-in captcha page answers zcCaptcha.success(sceneId)); register must send it back as
 *   captchaVerifyParam, and each one is good once, for 10 minutes.
 * - Mail: none exists. Register "sends" a fresh 6-digit code to the address and shows it in its
 *   reply {"sent":true,"email":..,"code":..} (also mailbox(email) for in-process tests). verify and
 *   reset take that code once, within 10 minutes. Register on an address that is already verified
 *   changes nothing but sends a code, which reset then takes (no "address taken" error). Another
 *   register within 60 s of an unused code gets too_soon.
 * - Sign-in (verify, login, reset) gives {accessToken, refreshToken, expiresIn, profile}; tokens
 *   belong to one device of the account (limit 2; a device unseen for 30 days is released).
 *   Access tokens last an hour; refresh rotates both.
 */
public final class Accounts {
    public static final String CONSENT_VERSION = "2026-10-05";
    public static final int DEVICE_LIMIT = 2;
    static final long MINUTE = 60_000, DAY = 86_400_000, CODE_TTL = 10 * MINUTE, ACCESS_TTL = 60 * MINUTE;

    public static final class Account {
        public final long number;
        public final String email;
        public final long created = System.currentTimeMillis();
        public final Map<String, Device> devices = new LinkedHashMap<>();
        public String nickname;
        public boolean verified;
        public String consent;
        public int cards;
        public long quotaUsed, quotaLimit = 20_000;
        String password;
        Long invitedBy;

        Account(long number, String email) {
            this.number = number;
            this.email = email;
        }
    }

    /** A signed-in device of an account, holding its token pair. */
    public static final class Device {
        public final Account account;
        public final String id;
        String name, access, refresh;
        long accessExpires, lastSeen;

        Device(Account account, String id) {
            this.account = account;
            this.id = id;
        }
    }

    private record Code(String code, long sent) {}

    private final Map<String, Account> byEmail = new HashMap<>();
    private final Map<Long, Account> byNumber = new HashMap<>();
    private final Map<String, Device> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
    private final Map<String, Long> captchas = new HashMap<>();
    private final Map<String, Code> mail = new HashMap<>();
    private final Map<String, Long> deleted = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextNumber = 100001;

    /** The code last "mailed" to the address and not used yet, or null. */
    public synchronized String mailbox(String email) {
        Code code = mail.get(email.trim().toLowerCase(Locale.ROOT));
        return code == null ? null : code.code;
    }

    /** The account of this address, or null. */
    public synchronized Account account(String email) {
        return byEmail.get(email.trim().toLowerCase(Locale.ROOT));
    }

    /** Makes every access token stale, so the app's next call goes through /v2/auth/refresh. */
    public synchronized void expireAccessTokens() {
        for (Device d : byAccess.values()) d.accessExpires = 0;
    }

    /** The device whose access token the request carries; 401 otherwise. For every auth handler. */
    public synchronized Device authorize(Call c) throws ApiError {
        Device d = c.bearer == null ? null : byAccess.get(c.bearer);
        if (d == null) throw new ApiError(401, "invalid_token");
        if (now() > d.accessExpires) throw new ApiError(401, "token_expired");
        d.lastSeen = now();
        return d;
    }

    synchronized Object auth(Call c) throws ApiError {
        switch (c.method + " " + c.path) {
            case "GET /v2/auth/captcha" -> {
                captchas.values().removeIf(t -> now() - t > CODE_TTL);
                String sceneId = hex(16);
                captchas.put(sceneId, now());
                return Json.obj("prefix", "standin", "sceneId", sceneId, "expiresIn", CODE_TTL / 1000);
            }
            case "POST /v2/auth/register" -> {
                return register(c);
            }
            case "POST /v2/auth/verify" -> {
                String email = email(c.str("email"));
                Map<String, Object> device = device(c);
                Account a = byEmail.get(email);
                checkCode(email, c.str("code"), a);
                markVerified(a);
                return signIn(a, device, null);
            }
            case "POST /v2/auth/reset" -> {
                String email = email(c.str("email"));
                String password = password(c.str("password"));
                Map<String, Object> device = device(c);
                Account a = byEmail.get(email);
                checkCode(email, c.str("code"), a);
                a.password = hash(password);
                markVerified(a);
                // A new password signs every device out.
                for (Device d : new ArrayList<>(a.devices.values())) end(d);
                return signIn(a, device, null);
            }
            case "POST /v2/auth/login" -> {
                String id = c.str("id").trim();
                Map<String, Object> device = device(c);
                Account a = id.matches("\\d{1,18}") ? byNumber.get(Long.parseLong(id)) : byEmail.get(email(id));
                if (a == null || !a.password.equals(hash(c.str("password")))) throw new ApiError(401, "invalid_credentials");
                if (!a.verified) throw new ApiError(403, "unverified");
                return signIn(a, device, c.opt("replace"));
            }
            case "POST /v2/auth/refresh" -> {
                Device d = byRefresh.get(c.str("refreshToken"));
                if (d == null) throw new ApiError(401, "invalid_token");
                release(d.account);
                if (!d.account.devices.containsKey(d.id)) throw new ApiError(401, "invalid_token");
                issue(d);
                return Json.obj("accessToken", d.access, "refreshToken", d.refresh, "expiresIn", ACCESS_TTL / 1000);
            }
            case "POST /v2/auth/logout" -> {
                end(authorize(c));
                return Json.obj("ok", true);
            }
            default -> throw new ApiError(404, "not_found");
        }
    }

    synchronized Object me(Call c) throws ApiError {
        Device d = authorize(c);
        Account a = d.account;
        switch (c.method + " " + c.path) {
            case "GET /v2/me" -> { }
            case "GET /v2/me/devices" -> {
                return Json.obj("devices", devices(a, d), "limit", DEVICE_LIMIT);
            }
            case "POST /v2/me/consent" -> {
                String version = c.str("version");
                if (!version.equals(CONSENT_VERSION)) throw new ApiError(400, "consent_outdated", "current", CONSENT_VERSION);
                a.consent = version;
            }
            case "POST /v2/me/nickname" -> {
                String nickname = c.str("nickname").strip();
                int length = nickname.codePointCount(0, nickname.length());
                if (length == 0 || length > 20) throw new ApiError(400, "invalid_nickname");
                a.nickname = nickname;
            }
            case "POST /v2/me/devices/remove" -> {
                Device gone = a.devices.get(c.str("id"));
                if (gone == null) throw new ApiError(404, "not_found");
                end(gone);
            }
            case "POST /v2/me/delete" -> {
                if (!a.password.equals(hash(c.str("password")))) throw new ApiError(403, "invalid_credentials");
                for (Device x : new ArrayList<>(a.devices.values())) end(x);
                byEmail.remove(a.email);
                byNumber.remove(a.number);
                mail.remove(a.email);
                deleted.put(a.email, now());
                return Json.obj("deleted", true);
            }
            case "POST /v2/me/cards/use" -> {
                if (a.quotaUsed == 0) throw new ApiError(409, "quota_unused");
                if (a.cards == 0) throw new ApiError(409, "no_cards");
                a.cards--;
                a.quotaUsed = 0;
            }
            default -> throw new ApiError(404, "not_found");
        }
        return profile(a, d);
    }

    private Object register(Call c) throws ApiError {
        String email = email(c.str("email"));
        String password = password(c.str("password"));
        String consent = c.opt("consentVersion");
        if (consent == null) throw new ApiError(400, "consent_missing");
        String param = c.opt("captchaVerifyParam");
        if (param == null) throw new ApiError(400, "captcha_required");
        Long issued = captchas.get(param);
        if (issued == null || now() - issued > CODE_TTL) throw new ApiError(400, "captcha_failed");
        Long gone = deleted.get(email);
        if (gone != null && now() < gone + 7 * DAY) {
            throw new ApiError(409, "cooling_down", "availableAt", Instant.ofEpochMilli(gone + 7 * DAY).toString());
        }
        Account a = byEmail.get(email);
        Account inviter = null;
        String invite = c.opt("inviteCode");
        if (invite != null) {
            inviter = invite.trim().matches("\\d{1,18}") ? byNumber.get(Long.parseLong(invite.trim())) : null;
            if (inviter == null || !inviter.verified || inviter == a) throw new ApiError(400, "invalid_invite");
        }
        Code last = mail.get(email);
        if (last != null && now() - last.sent < MINUTE) {
            throw new ApiError(429, "too_soon", "retryAfter", (MINUTE - (now() - last.sent) + 999) / 1000);
        }
        captchas.remove(param);
        if (a == null) {
            a = new Account(nextNumber++, email);
            byEmail.put(email, a);
            byNumber.put(a.number, a);
        }
        if (!a.verified) {
            a.password = hash(password);
            a.consent = consent;
            a.invitedBy = inviter == null ? null : inviter.number;
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        mail.put(email, new Code(code, now()));
        return Json.obj("sent", true, "email", email, "code", code);
    }

    private void checkCode(String email, String code, Account a) throws ApiError {
        Code sent = mail.get(email);
        if (a == null || sent == null || now() - sent.sent > CODE_TTL || !sent.code.equals(code.trim())) {
            throw new ApiError(400, "bad_code");
        }
        mail.remove(email);
    }

    private void markVerified(Account a) {
        if (a.verified) return;
        a.verified = true;
        Account inviter = a.invitedBy == null ? null : byNumber.get(a.invitedBy);
        if (inviter != null) {
            inviter.cards++;
            a.cards++;
        }
    }

    private static Map<String, Object> device(Call c) throws ApiError {
        Map<String, Object> device = c.obj("device");
        if (device == null || !(device.get("id") instanceof String id) || id.isEmpty()) {
            throw new ApiError(400, "bad_request", "field", "device");
        }
        return device;
    }

    private Map<String, Object> signIn(Account a, Map<String, Object> device, String replace) throws ApiError {
        release(a);
        String id = (String) device.get("id");
        Device d = a.devices.get(id);
        if (d == null) {
            if (replace != null && a.devices.containsKey(replace)) end(a.devices.get(replace));
            if (a.devices.size() >= DEVICE_LIMIT) {
                throw new ApiError(409, "device_limit", "limit", DEVICE_LIMIT, "devices", devices(a, null));
            }
            d = new Device(a, id);
            a.devices.put(id, d);
        }
        d.name = device.get("name") instanceof String name ? name : "";
        issue(d);
        return Json.obj("accessToken", d.access, "refreshToken", d.refresh, "expiresIn", ACCESS_TTL / 1000,
                "profile", profile(a, d));
    }

    private void issue(Device d) {
        byAccess.remove(d.access);
        byRefresh.remove(d.refresh);
        d.access = "at_" + hex(24);
        d.refresh = "rt_" + hex(24);
        d.accessExpires = now() + ACCESS_TTL;
        d.lastSeen = now();
        byAccess.put(d.access, d);
        byRefresh.put(d.refresh, d);
    }

    private void end(Device d) {
        d.account.devices.remove(d.id);
        byAccess.remove(d.access);
        byRefresh.remove(d.refresh);
    }

    /** Releases the devices unseen for 30 days. */
    private void release(Account a) {
        for (Device d : new ArrayList<>(a.devices.values())) if (now() - d.lastSeen > 30 * DAY) end(d);
    }

    private static Map<String, Object> profile(Account a, Device current) {
        return Json.obj("number", a.number, "email", a.email, "nickname", a.nickname, "verified", a.verified,
                "createdAt", Instant.ofEpochMilli(a.created).toString(),
                "consent", Json.obj("version", a.consent, "current", CONSENT_VERSION, "required", !CONSENT_VERSION.equals(a.consent)),
                "devices", devices(a, current), "deviceLimit", DEVICE_LIMIT, "cards", a.cards,
                "quota", Json.obj("used", a.quotaUsed, "limit", a.quotaLimit), "invitedBy", a.invitedBy);
    }

    private static List<Object> devices(Account a, Device current) {
        List<Object> list = new ArrayList<>();
        for (Device d : a.devices.values()) {
            list.add(Json.obj("id", d.id, "name", d.name, "lastSeen", Instant.ofEpochMilli(d.lastSeen).toString(), "current", d == current));
        }
        return list;
    }

    private static String email(String raw) throws ApiError {
        String email = raw.trim().toLowerCase(Locale.ROOT);
        if (email.length() > 254 || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "invalid_email");
        return email;
    }

    private static String password(String password) throws ApiError {
        if (password.length() < 8 || password.length() > 128) throw new ApiError(400, "weak_password");
        return password;
    }

    private static String hash(String password) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
