// Stand-in for the project's download hosts: the signed pack manifest, the pack zips it makes from data/packs/, and the update descriptor with its package.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.EdECPrivateKeySpec;
import java.security.spec.NamedParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * - GET /packs/manifest.json: {"packs": [entry...]}, each entry {"": id, kind, lang, version, format,
 *   minApp, url, size, sha256, unpacked} signed with Ed25519 over its canonical JSON (keys sorted, no
 *   whitespace, integers only, "signature" left out), the signature in "signature" (Base64).
 * - GET /packs/ID-VERSION.zip: the pack's zip; "Range: bytes=N-" gets 206 and the rest from N.
 * - GET /updates/latest.json and the package it names.
 * The packs at start: gloss-en, voice-zh-en and handwriting-zh, zipped from data/packs/ID/. Tests may
 * publish others (publish), or change an entry (entry) and sign it again (sign) or not.
 */
public final class Packs {
    /**
     * The stand-in's own Ed25519 key (a 32-byte seed, Base64): it exists only for this stand-in. The
     * app is built with its public half, AppServices.PACK_KEY.
     */
    static final String SEED = "mC6hRqo2JZXkPmcBtisqootLvehK3bO0Z6eHHw3RxNc=";
    static final String VERSION = "2026.01.15";

    private final String base;
    private final Map<String, Map<String, Object>> entries = new LinkedHashMap<>();
    private final Map<String, byte[]> zips = new LinkedHashMap<>();
    /** The Range headers the zip downloads came with, in order. */
    public final List<String> ranges = new CopyOnWriteArrayList<>();
    public final Map<String, Object> latest;
    public final byte[] update;

    Packs(String base) {
        this.base = base;
        publish("gloss-en", "gloss", "en", VERSION, files("gloss-en", "gloss.db"));
        publish("voice-zh-en", "voice", "zh-en", VERSION, files("voice-zh-en", "encoder-epoch-99-avg-1.onnx",
                "decoder-epoch-99-avg-1.onnx", "joiner-epoch-99-avg-1.onnx", "tokens.txt"));
        publish("handwriting-zh", "handwriting", "zh", VERSION, files("handwriting-zh", "ppocrv5_dict.txt",
                "ch_PP-OCRv5_rec_mobile.onnx", "readings.tsv"));
        Map<String, byte[]> apk = new LinkedHashMap<>();
        apk.put("README.txt", "MiviRix 1.1.0 (the stand-in's update package)\n".getBytes(StandardCharsets.UTF_8));
        update = zip(apk);
        latest = Json.obj("versionCode", 2L, "versionName", "1.1.0", "size", (long) update.length, "sha256", sha256(update),
                "url", base + "/updates/mivirix-1.1.0.apk", "notes", "更快的候选；修了几处问题");
    }

    /** Zips files (name to content, names as given) and lists the pack in the manifest, signed. */
    public synchronized Map<String, Object> publish(String id, String kind, String lang, String version, Map<String, byte[]> files) {
        byte[] zip = zip(files);
        long unpacked = 0;
        for (byte[] f : files.values()) unpacked += f.length;
        Map<String, Object> entry = Json.obj("", id, "kind", kind, "lang", lang, "version", version, "format", 1L,
                "minApp", 0L, "url", base + "/packs/" + id + "-" + version + ".zip", "size", (long) zip.length,
                "sha256", sha256(zip), "unpacked", unpacked);
        entries.put(id, entry);
        zips.put(id + "-" + version + ".zip", zip);
        sign(id);
        return entry;
    }

    /** Takes id out of the manifest. */
    public synchronized void withdraw(String id) {
        entries.remove(id);
    }

    /** The listed entry of id, to change (then sign again, or leave the signature to fail). */
    public synchronized Map<String, Object> entry(String id) {
        return entries.get(id);
    }

    /** The zip served for the listed entry of id, as served: changing it changes what is downloaded. */
    public synchronized byte[] zip(String id) {
        Map<String, Object> e = entries.get(id);
        return zips.get(id + "-" + e.get("version") + ".zip");
    }

    /** Signs the entry of id afresh. */
    public synchronized void sign(String id) {
        Map<String, Object> entry = entries.get(id);
        entry.remove("signature");
        try {
            PrivateKey key = KeyFactory.getInstance("Ed25519")
                    .generatePrivate(new EdECPrivateKeySpec(NamedParameterSpec.ED25519, Base64.getDecoder().decode(SEED)));
            Signature signer = Signature.getInstance("Ed25519");
            signer.initSign(key);
            signer.update(canonical(entry).getBytes(StandardCharsets.UTF_8));
            entry.put("signature", Base64.getEncoder().encodeToString(signer.sign()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET /packs/...: the manifest, or a zip (from the Range start when asked). */
    synchronized Object packs(StandInServer.Call call) throws StandInServer.ApiError {
        String name = call.path.substring("/packs/".length());
        if (name.equals("manifest.json")) {
            return Json.obj("packs", new ArrayList<>(entries.values()));
        }
        byte[] zip = zips.get(name);
        if (zip == null) throw new StandInServer.ApiError(404, "not_found");
        return ranged(call, zip);
    }

    /** GET /updates/...: the update descriptor, or its package. */
    Object updates(StandInServer.Call call) throws StandInServer.ApiError {
        if (call.path.equals("/updates/latest.json")) return latest;
        if (call.path.equals("/updates/mivirix-1.1.0.apk")) return ranged(call, update);
        throw new StandInServer.ApiError(404, "not_found");
    }

    /** The body from the start a "Range: bytes=N-" header asks for (206, with Content-Range), else all of it. */
    private byte[] ranged(StandInServer.Call call, byte[] body) throws StandInServer.ApiError {
        String range = call.exchange.getRequestHeaders().getFirst("Range");
        ranges.add(String.valueOf(range));
        if (range == null || !range.matches("bytes=\\d+-")) return body;
        long from = Long.parseLong(range.substring(6, range.length() - 1));
        if (from >= body.length) throw new StandInServer.ApiError(416, "range_not_satisfiable");
        call.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        return java.util.Arrays.copyOfRange(body, (int) from, body.length);
    }

    /** Canonical JSON: keys sorted, no whitespace, the escapes app.crypto.CanonicalJson writes; "signature" left out. */
    static String canonical(Map<String, Object> entry) {
        StringBuilder b = new StringBuilder();
        write(new TreeMap<>(entry), b, true);
        return b.toString();
    }

    @SuppressWarnings("unchecked")
    private static void write(Object v, StringBuilder b, boolean top) {
        if (v instanceof Map<?, ?> m) {
            b.append('{');
            String sep = "";
            for (Map.Entry<String, Object> e : new TreeMap<>((Map<String, Object>) m).entrySet()) {
                if (top && e.getKey().equals("signature")) continue;
                b.append(sep);
                quote(e.getKey(), b);
                b.append(':');
                write(e.getValue(), b, false);
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof List<?> list) {
            b.append('[');
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) b.append(',');
                write(list.get(i), b, false);
            }
            b.append(']');
        } else if (v instanceof String s) {
            quote(s, b);
        } else {
            b.append(v);
        }
    }

    private static void quote(String s, StringBuilder b) {
        b.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                case '\b': b.append("\\b"); break;
                case '\f': b.append("\\f"); break;
                default:
                    if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        b.append('"');
    }

    static String sha256(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A zip of the files, in order, under the names given (not checked: tests give bad ones on purpose). */
    public static byte[] zip(Map<String, byte[]> files) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                ZipEntry e = new ZipEntry(f.getKey());
                e.setTime(0);
                out.putNextEntry(e);
                out.write(f.getValue());
                out.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** The named files of data/packs/dir, from the class path or the source folder. */
    static Map<String, byte[]> files(String dir, String... names) {
        Map<String, byte[]> out = new LinkedHashMap<>();
        for (String name : names) {
            try (InputStream in = Packs.class.getResourceAsStream("data/packs/" + dir + "/" + name)) {
                if (in != null) {
                    out.put(name, in.readAllBytes());
                } else {
                    Path file = Paths.get("stubs/server/src/stubs/server/data/packs", dir, name);
                    if (!Files.exists(file)) file = Paths.get(System.getProperty("mivirix.serverData", "data"), "packs", dir, name);
                    out.put(name, Files.readAllBytes(file));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }
}
