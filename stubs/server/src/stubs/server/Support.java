// Stand-in for the project's API server: notices (/v2/notices, from data/notices.tsv) and feedback uploads (/v2/feedback), kept in memory.
package stubs.server;

import stubs.server.StandInServer.ApiError;
import stubs.server.StandInServer.Call;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * The rules of the stand-in:
 * - POST /v2/notices {installId}: every notice meant for all; with a sign-in, also those meant for
 *   signedIn. A bearer that is not a valid sign-in gets 401 (the app then asks without one).
 *   {"notices": [{id, title, body, time}]}, newest first.
 * - POST /v2/feedback {text, contact?, images?[], log?}: text is required, at most MAX_TEXT
 *   characters, and the log at most MAX_LOG bytes (else 413 too_large). At most 3 images, each a
 *   data URL or base64 of a PNG, JPEG, GIF or WebP (else invalid_image) of at most MAX_IMAGE bytes
 *   (else a bare 413, as a proxy gives). The server keeps at most imageRoom images; past that,
 *   429 rate_limited with reason images_full. What was received is kept in received().
 */
public final class Support {
    static final int MAX_TEXT = 2000, MAX_LOG = 524288, MAX_IMAGES = 3, MAX_IMAGE = 5 << 20;

    /** One feedback received: the account (null when not signed in), its text, contact, log and images. */
    public record Feedback(long id, Long account, String text, String contact, String log, List<byte[]> images) {}

    private final Accounts accounts;
    private final List<String[]> notices = Cloud.rows("notices.tsv");
    private final List<Feedback> received = new ArrayList<>();
    private int imagesKept;
    /** Images the server has room for. */
    public volatile int imageRoom = 50;

    Support(Accounts accounts) {
        this.accounts = accounts;
    }

    /** The feedback received so far, oldest first. */
    public synchronized List<Feedback> received() {
        return new ArrayList<>(received);
    }

    /** POST /v2/notices */
    Object notices(Call c) throws ApiError {
        c.str("installId");
        boolean signedIn = c.bearer != null && accounts.authorize(c) != null;
        List<Object> out = new ArrayList<>();
        for (String[] n : notices) {
            if (n[1].equals("all") || signedIn && n[1].equals("signedIn")) {
                out.add(0, Json.obj("id", Long.parseLong(n[0]), "title", n[3], "body", n[4], "time", n[2]));
            }
        }
        return Json.obj("notices", out);
    }

    /** POST /v2/feedback */
    synchronized Object feedback(Call c) throws ApiError {
        Long account = c.bearer == null ? null : accounts.authorize(c).account.number;
        String text = c.str("text").strip();
        if (text.isEmpty()) throw new ApiError(400, "bad_request", "field", "text");
        String log = c.body.get("log") instanceof String s ? s : null;
        if (text.length() > MAX_TEXT || log != null && log.getBytes(StandardCharsets.UTF_8).length > MAX_LOG) {
            throw new ApiError(413, "too_large");
        }
        List<byte[]> images = new ArrayList<>();
        if (c.body.get("images") instanceof List<?> list) {
            if (list.size() > MAX_IMAGES) throw new ApiError(400, "bad_request", "field", "images");
            for (Object item : list) images.add(image(item));
        } else if (c.body.get("images") != null) {
            throw new ApiError(400, "bad_request", "field", "images");
        }
        if (imagesKept + images.size() > imageRoom) throw new ApiError(429, "rate_limited", "reason", "images_full");
        imagesKept += images.size();
        Feedback f = new Feedback(received.size() + 1, account, text, c.opt("contact"), log, images);
        received.add(f);
        return Json.obj("id", f.id, "images", images.size());
    }

    private static byte[] image(Object item) throws ApiError {
        if (!(item instanceof String s)) throw new ApiError(400, "invalid_image");
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(s.startsWith("data:") ? s.substring(s.indexOf(',') + 1) : s);
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "invalid_image");
        }
        boolean png = starts(b, 0x89, 'P', 'N', 'G'), jpeg = starts(b, 0xFF, 0xD8, 0xFF), gif = starts(b, 'G', 'I', 'F', '8');
        boolean webp = starts(b, 'R', 'I', 'F', 'F') && b.length > 12 && new String(b, 8, 4, StandardCharsets.ISO_8859_1).equals("WEBP");
        if (!png && !jpeg && !gif && !webp) throw new ApiError(400, "invalid_image");
        // No code: the app reads a bare 413 as an image too big.
        if (b.length > MAX_IMAGE) throw new ApiError(413, "");
        return b;
    }

    private static boolean starts(byte[] b, int... head) {
        if (b.length < head.length) return false;
        for (int i = 0; i < head.length; i++) if ((b[i] & 0xFF) != head[i]) return false;
        return true;
    }
}
