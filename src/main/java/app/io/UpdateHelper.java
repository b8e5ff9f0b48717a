/*
 * Static helpers for an Android input app that cover four areas: tracking an app-update download,
 * rendering handwriting and ranking candidates, hashing signatures and device ids, and small
 * stream, file and clamping utilities. Update state lives in the "update_download"
 * SharedPreferences file as a download id plus a sha256. queryDownloadStatus checks that state
 * against DownloadManager, cancelPendingDownload removes the download and clears both keys, and
 * postUpdateNotification and postUpdateError show the outcome. Handwriting strokes pass through
 * computeBounds into renderPitchImage, and score rows pass through findPeakFrames into
 * rankAlternatives, which relies on topKIndices just as binPeakIndices does. isReleaseSigned
 * stores its answer in the volatile signatureVerified field, and several methods rethrow checked
 * exceptions unchecked through sneakyThrow.
 */
package app.io;

import app.action.KeyPress;
import app.action.KeyboardState;
import app.action.StackTraceUtil;

import app.bridge.HandwritingEngine;
import app.bridge.ImeCallback;
import app.bridge.TaskProgress;
import app.bridge.TaskState;
import app.bridge.ValueMapper;

import app.client.UpdateInfo;

import app.handwriting.CandidateOrder;
import app.handwriting.InkStyle;
import app.handwriting.PeakFrame;

import app.ime.Stall;
import app.ime.TextFormatter;
import app.ime.TtsSpeaker;

import app.input.ActionHandler;

import app.keyboard.spec.LanguageCatalog;
import app.keyboard.spec.LanguageEntry;

import keyboard.LruCache;

import cn.mivirix.app.ShellActivity;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.Cursor;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.internal.ProgressionUtilKt;
import kotlin.text.StringsKt;
import kotlin.io.FilesKt;

/** Static helpers shared across the app. */
public abstract class UpdateHelper {

    /** Cached result of {@link #isReleaseSigned(Context)}. */
    public static volatile Boolean signatureVerified = null;
    public static volatile Boolean cachedLocale = null;
    public static volatile boolean debugBuild = false;

    /**
     * Plain concatenation, so "en" becomes "gloss-en"; localizedGloss builds its key through it.
     */
    public static String withGlossPrefix(String tag) { return "gloss-" + tag; }

    /**
     * Parses a tab-separated record log into Stall entries. The columns are a long first value, an
     * optional long second value (-1 when missing or not a number) and a version string ("?" when
     * absent). For example "1700\t35\tv2" yields Stall(1700, 35, "v2", empty), and a following
     * line "\tdetail" adds "detail" to that record's frames. Lines whose first column is not a
     * long are skipped, and an unreadable file gives an empty list instead of an exception.
     */
    public static List parseRecordFile(java.io.File f) {
        String text;
        try {
            text = FilesKt.readText(f, Charsets.UTF_8);
        } catch (Throwable ignored) {
            text = null;
        }
        if (text == null) return EmptyList.INSTANCE;
        java.util.List<Stall> out = new java.util.ArrayList<>();
        kotlin.sequences.Sequence lines = StringsKt.lineSequence(text);
        for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
            String line = (String) iterator.next();
            // This check runs before splitting so that such a line is not parsed as a new record
            // whose first column is empty.
            if (line.length() > 0 && charMatches(line.charAt(0), '\t', false)) {
                // Continuation line: appended to the previous record.
                Stall last = (Stall) CollectionsKt.lastOrNull(out);
                // A continuation line before any record has nothing to attach to and is dropped.
                // Stall.copy builds a replacement record with the longer frame list, and that
                // record overwrites the last list slot.
                if (last != null)
                    out.set(CollectionsKt.getLastIndex(out), Stall.copy(last, 0,
                            (ArrayList) CollectionsKt.plus(last.frames, line.substring(1)), 7));
                continue;
            }
            // Limit 0 puts no cap on splits, so columns beyond the third are kept in cols but
            // ignored.
            java.util.List cols = StringsKt.split(line, new char[]{'\t'}, false, 0);
            String t = (String) CollectionsKt.getOrNull(cols, 0);
            if (t == null) continue;
            Long ts = StringsKt.toLongOrNull(t); if (ts == null) continue;
            String dStr = (String) CollectionsKt.getOrNull(cols, 1);
            long dMs = -1; // missing or unparsable second column
            if (dStr != null) { Long d = StringsKt.toLongOrNull(dStr); if (d != null) dMs = d; }
            String ver = (String) CollectionsKt.getOrNull(cols, 2);
            out.add(new Stall(ts, dMs, ver != null ? ver : "?", EmptyList.INSTANCE));
        }
        return out;
    }

    /**
     * Reads to end of stream. available() only sizes the first buffer, with 8192 bytes as the
     * floor because it may report 0. The stream is not closed.
     */
    public static final byte[] readAllBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(8192, stream.available()));
        copyStream(stream, buffer);
        return buffer.toByteArray();
    }

    /**
     * Drains the reader in 8192-char chunks until read returns -1 and leaves the reader open for
     * the caller.
     */
    public static final String readAll(Reader reader) throws IOException {
        StringWriter writer = new StringWriter();
        char[] chunk = new char[8192];
        for (int read = reader.read(chunk); read >= 0; read = reader.read(chunk)) {
            writer.write(chunk, 0, read);
        }
        return writer.toString();
    }

    /** No-op press handler. */
    public static void acceptPress(KeyPress press, KeyboardState state, C.l_2 emit) {
    }

    /**
     * Writes content to a sibling file with a ".tmp" suffix, then moves it over the target, so
     * readers see either the old file or the complete new one. Keeping the temporary file in the
     * same directory lets ATOMIC_MOVE work on one file system, and a move that cannot be atomic
     * throws. Any failure, checked or not, is rethrown unchecked through sneakyThrow.
     */
    public static final void writeFileAtomically(java.io.File file, String content) {
        try {
            java.io.File parent = file.getParentFile();
            // The mkdirs result is ignored; if the directory still does not exist, the write below
            // fails and its exception propagates.
            if (parent != null) parent.mkdirs();
            java.io.File tmp = new java.io.File(file.getPath() + ".tmp");
            FilesKt.writeText(tmp, content, Charsets.UTF_8);
            java.nio.file.Files.move(tmp.toPath(), file.toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                    java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Math.round rounds half up, so 2.5f gives 3 and -2.5f gives -2. Values beyond the int range
     * saturate at Integer.MIN_VALUE or MAX_VALUE. NaN is rejected instead of turning into 0.
     */
    public static int roundToInt(float value) {
        if (java.lang.Float.isNaN(value)) throw new IllegalArgumentException("Cannot round NaN value.");
        return java.lang.Math.round(value);
    }

    /** Per-bin maximum over all rows of width {@code binsPerSemitone}, then the top bins. */
    public static int[] binPeakIndices(float[] mag, int binsPerSemitone, int topK, boolean[] playable) {
        // mag is read as consecutive rows of binsPerSemitone values, and best keeps the maximum of
        // each column. Column 0 and the last column are never read, and best starts at 0, so only
        // positive values register. For width 4 and eight values, rows start at 0 and 4, columns 1
        // and 2 are compared, and topKIndices then ranks indices 1 and 2.
        float[] best = new float[binsPerSemitone];
        int last = mag.length - 1;
        if (binsPerSemitone <= 0) {
            throw new IllegalArgumentException("Step must be positive, was: " + binsPerSemitone + ".");
        }
        int start = 0;
        // This is the start offset of the last row that begins at or before the final index; for
        // an empty mag it is -1 and the loop is skipped. The last row must be complete because
        // start + k is not bounds-checked.
        int lastStart = ProgressionUtilKt.getProgressionLastElement(0, last, binsPerSemitone);
        if (lastStart >= 0) {
            while (true) {
                int end = binsPerSemitone - 1;
                for (int k = 1; k < end; k++) {
                    float v = mag[start + k];
                    if (v > best[k]) best[k] = v;
                }
                if (start == lastStart) break;
                start += binsPerSemitone;
            }
        }
        // Passing binsPerSemitone - 1 as the count makes topKIndices consider exactly the interior
        // columns filled above, and playable is indexed by column.
        return topKIndices(best, binsPerSemitone - 1, topK, playable);
    }

    /** State of the pending update download, or null when none matches {@code latest}. */
    public static TaskProgress queryDownloadStatus(Context context, UpdateInfo latest) {
        // The stored id and sha256 together identify the download for one release; mode 0 is the
        // same private mode that cancelPendingDownload uses.
        SharedPreferences prefs = context.getSharedPreferences("update_download", 0);
        long id = prefs.getLong("id", -1L);
        // A missing id (-1) or a hash that differs from latest.sha256 means no tracked download
        // exists for this release, and the method falls through to return null.
        if (id >= 0L && Objects.equals(prefs.getString("sha256", null), latest.sha256)) {
            Object result;
            try {
                DownloadManager dm = context.getSystemService(DownloadManager.class);
                if (dm != null) {
                    result = dm.query(new DownloadManager.Query().setFilterById(id));
                } else {
                    result = null;
                }
            } catch (Throwable ex) {
                // A failed query is wrapped as a Kotlin Result failure and then handled below
                // exactly like a missing DownloadManager.
                result = new kotlin.Result.Failure(ex);
            }
            Cursor cursor = (Cursor) (result instanceof kotlin.Result.Failure ? null : result);
            TaskState failed = TaskState.FAILED;
            if (cursor == null) {
                return new TaskProgress(failed, 0, "\u7cfb\u7edf\u4e0b\u8f7d\u7ba1\u7406\u4e0d\u53ef\u7528");
            }
            TaskProgress progress;
            try {
                if (!cursor.moveToFirst()) {
                    progress = new TaskProgress(failed, 0, "\u4e0b\u8f7d\u88ab\u53d6\u6d88\u4e86");
                } else {
                    int reason = cursor.getInt(cursor.getColumnIndexOrThrow("reason"));
                    // Progress is bytes_so_far * 100 / size, with size floored at 1 to avoid
                    // dividing by zero, then clamped so an over-report never exceeds 100. For
                    // example, 5,000,000 bytes of a 20,000,000-byte package gives 25.
                    int percent = clampInt((int) (cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far")) * 100
                            / Math.max(latest.size, 1L)), 0, 100);
                    int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                    // Each pause reason code selects its own fixed message, other codes get a
                    // generic one, and the percentage reached so far is kept.
                    if (status == 4) { // paused
                        String message;
                        if (reason == 1) {
                            message = "\u7f51\u7edc\u4e0d\u7a33\uff0c\u7a0d\u540e\u81ea\u52a8\u91cd\u8bd5";
                        } else if (reason == 2) {
                            message = "\u7f51\u7edc\u65ad\u4e86\uff0c\u6062\u590d\u540e\u81ea\u52a8\u63a5\u7740\u4e0b";
                        } else if (reason == 3) {
                            message = "\u5b89\u88c5\u5305\u8f83\u5927\uff0c\u7cfb\u7edf\u8981\u7b49\u8fde\u4e0a Wi-Fi \u518d\u4e0b";
                        } else {
                            message = "\u4e0b\u8f7d\u6682\u505c\u4e86\uff0c\u7cfb\u7edf\u7a0d\u540e\u4f1a\u63a5\u7740\u4e0b";
                        }
                        progress = new TaskProgress(TaskState.PAUSED, percent, message);
                    } else if (status == 8) { // successful
                        progress = new TaskProgress(TaskState.DONE, 100, null);
                    } else if (status == 16) { // failed
                        String message;
                        // Failure reason codes map to fixed messages. Codes from 400 to 599 get
                        // the server message with the code appended, and any other code gets a
                        // generic message.
                        if (reason == 1006) {
                            message = "\u624b\u673a\u5b58\u50a8\u7a7a\u95f4\u4e0d\u591f";
                        } else if (reason == 1007) {
                            message = "\u627e\u4e0d\u5230\u5b58\u50a8";
                        } else if (reason == 1001 || reason == 1009) {
                            message = "\u5b58\u50a8\u51fa\u9519";
                        } else if (reason == 1008) {
                            message = "\u4e0b\u8f7d\u4e2d\u65ad\uff0c\u63a5\u4e0d\u4e0a\u4e86";
                        } else if (reason == 1004 || reason == 1002 || reason == 1005) {
                            message = "\u670d\u52a1\u5668\u51fa\u9519";
                        } else if (400 <= reason && reason < 600) {
                            message = "\u670d\u52a1\u5668\u51fa\u9519\uff08" + reason + "\uff09";
                        } else {
                            message = "\u4e0b\u8f7d\u4e2d\u65ad";
                        }
                        progress = new TaskProgress(failed, percent, message);
                    } else {
                        // Any other status, such as pending or running, counts as in progress.
                        progress = new TaskProgress(TaskState.RUNNING, percent, null);
                    }
                }
            } catch (Throwable ex) {
                // The cursor is closed with the exception as its cause, so a close failure is
                // attached as suppressed instead of hiding the original exception, which is then
                // rethrown.
                closeWithCause(cursor, ex);
                throw ex;
            }
            // On the normal path the cursor is closed here, so every exit after a successful query
            // leaves it closed.
            cursor.close();
            return progress;
        }
        return null;
    }

    /** 45 ms of the waveform at 48 kHz, peak-normalised to 0.8 with 1 ms fades, as 16-bit PCM. */
    public static short[] synthesizeClip(C.p_2 wave) {
        // 0.045 s at 48000 samples per second gives about 2160 samples, and wave.c receives each
        // sample index together with its time in seconds.
        double rate = 48000;
        int count = (int) (0.045 * rate);
        double[] samples = new double[count];
        for (int idx = 0; idx < count; idx++) {
            samples[idx] = ((Number) wave.c(idx, idx / rate)).doubleValue();
        }
        if (count == 0) {
            throw new NoSuchElementException();
        }
        double peak = Math.abs(samples[0]);
        int last = count - 1;
        for (int idx = 1; idx <= last; idx++) {
            peak = Math.max(peak, Math.abs(samples[idx]));
        }
        // Flooring the peak means a silent waveform is divided by a tiny number instead of zero,
        // which yields all-zero output.
        if (peak < 1e-09) {
            peak = 1e-09;
        }
        short[] pcm = new short[count];
        for (int idx = 0; idx < count; idx++) {
            double fadeLength = 48;
            // The fade ramps over 48 samples (1 ms at this rate) at both ends. Sample 0 and the
            // last sample get 0, sample 24 gets 0.5, and the middle stays at 1.
            double fade = Math.min(1.0, Math.min(idx / fadeLength, (last - idx) / fadeLength));
            // A sample equal to the peak maps to 0.8 * 32767, about 26213, which leaves headroom
            // below the 16-bit limit.
            pcm[idx] = (short) (int) (samples[idx] / peak * 0.8 * fade * 32767);
        }
        return pcm;
    }

    /** Renders strokes to a 48-pixel-high image; returns the 3-channel pixels in [-1, 1] and the padded width. */
    public static kotlin.Pair renderPitchImage(java.util.ArrayList<float[]> strokes) {
        float[] bounds = computeBounds(strokes);
        float minX = bounds[0], minY = bounds[1], wReal = bounds[2];
        float hReal = bounds[3];
        boolean lone = strokes.size() == 1;
        // A single stroke that is wide and flat keeps its full width in the fit; otherwise width
        // counts at half. The larger of the height and this effective width, at least 1, becomes
        // the square side. For two strokes spanning 200 wide and 40 high: side 100, margin 12,
        // scale 48/124 ≈ 0.387, image width ceil(224 * 0.387) = 87 pixels, pen width about 3.1.
        float wEff = wReal * (lone && hReal < 0.2f * wReal ? 1.0f : 0.5f);
        float side = Math.max(hReal, Math.max(wEff, 1f));
        float margin = 0.12f * side;
        float denom = side + 2 * margin;
        float scaleBase = 48 / denom;
        int width = Math.max(1, (int) Math.ceil((wReal + 2 * margin) * scaleBase));
        float strokeReal = Math.max(1f, 0.08f * side * scaleBase);
        // The vertical offset centres the ink in the square by splitting side - hReal evenly above
        // and below, then adds the margin.
        InkStyle frame = new InkStyle(minX - margin, minY - (side - hReal) / 2 - margin,
                scaleBase, width, strokeReal);

        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(
                width, 48, android.graphics.Bitmap.Config.ARGB_8888);
        // White background with black anti-aliased ink, so after conversion paper becomes +1 and
        // ink -1.
        bmp.eraseColor(0xFFFFFFFF);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bmp);
        android.graphics.Paint paint = new android.graphics.Paint(
                android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF000000);
        paint.setStrokeWidth(strokeReal);
        paint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        for (float[] stroke : strokes) {
            int n = stroke.length / 2;
            if (n == 0) continue;
            // X positions are mapped directly as (x - frame.positionX) * frame.radius, while y
            // positions come from px.b for each point index.
            HandwritingEngine px = new HandwritingEngine(stroke, frame, 2);
            boolean moved = false;
            // Looks for any point that differs from the first. A stroke with one point, or only
            // repeated identical points, is drawn as a dot whose diameter is strokeWidth.
            for (int i = 1; i < n; i++)
                if (stroke[2*i] != stroke[0] || stroke[2*i+1] != stroke[1]) { moved = true; break; }
            if (!moved) {
                // A stroke that never leaves its first point is drawn as a dot.
                paint.setStyle(android.graphics.Paint.Style.FILL);
                canvas.drawCircle((stroke[0] - frame.positionX) * frame.radius,
                        ((Number) px.b(0)).floatValue(), frame.strokeWidth / 2, paint);
                continue;
            }
            paint.setStyle(android.graphics.Paint.Style.STROKE);
            android.graphics.Path path = new android.graphics.Path();
            path.moveTo((stroke[0] - frame.positionX) * frame.radius, ((Number) px.b(0)).floatValue());
            for (int i = 1; i < n; i++)
                path.lineTo((stroke[2*i] - frame.positionX) * frame.radius, ((Number) px.b(i)).floatValue());
            canvas.drawPath(path, paint);
        }

        // getPixels reads pw pixels per row from a bitmap created width pixels wide, so
        // frame.colorArgb must equal that width.
        int pw = frame.colorArgb;
        int[] px = new int[pw * 48];
        bmp.getPixels(px, 0, pw, 0, 0, pw, 48);
        // The bitmap is recycled once its pixels are copied and must not be touched after this.
        bmp.recycle();

        // The output is at least 320 columns wide, and columns past pw stay 0. Data is laid out
        // channel by channel, then row by row, at index (c * 48 + y) * lw + x, and all three
        // channels get the same value.
        int lw = Math.max(320, pw);
        float[] out = new float[3 * 48 * lw];
        for (int y = 0; y < 48; y++)
            for (int x = 0; x < pw; x++) {
                // Only the low byte (the blue channel) is read: 255 maps to 1.0 and 0 to -1.0
                // through v / 127.5 - 1.
                float v = (px[y * pw + x] & 0xFF) / 127.5f - 1f;
                for (int c = 0; c < 3; c++) out[(c * 48 + y) * lw + x] = v;
            }
        return new kotlin.Pair(out, lw);
    }

    /** Simple class name plus a location taken from the stack trace. */
    public static String describeThrowable(Throwable t) {
        // Yields, for example, "IOException @ " followed by the class name that StackTraceUtil
        // picks from the frame strings, or "?" when it finds none.
        String simple = t.getClass().getSimpleName();
        StackTraceElement[] trace = t.getStackTrace();
        java.util.List<String> frames = new java.util.ArrayList<>(trace.length);
        for (StackTraceElement fr : trace) frames.add(fr.toString());
        String where = StackTraceUtil.findAppClassName(frames);
        return simple + " @ " + (where != null ? where : "?");
    }

    /** Indices in [1, count) of the largest values, best first, at most {@code limit} of them. */
    public static int[] topKIndices(float[] values, int count, int limit, boolean[] allowed) {
        int size = 0;
        // Capacity is bounded by limit and by the count - 1 eligible indices, and never drops
        // below zero, so limit 0 or count ≤ 1 gives an empty result.
        int capacity = Math.max(0, Math.min(limit, count - 1));
        int[] top = new int[capacity];
        for (int idx = 1; idx < count; idx++) {
            // An index is considered only if it is allowed (when allowed is given). Once the
            // buffer is full, it must also be strictly greater than the smallest kept value, so on
            // ties the earlier index stays.
            if ((allowed == null || allowed[idx]) && capacity != 0
                    && (size != capacity || !(values[idx] <= values[top[size - 1]]))) {
                int nextSize;
                // When the buffer is full, insertion starts in the last slot, which overwrites the
                // smallest entry.
                if (size < capacity) {
                    nextSize = size + 1;
                } else {
                    nextSize = size;
                    size = capacity - 1;
                }
                // Insertion step: shift smaller entries down.
                for (; size > 0; size--) {
                    int prev = top[size - 1];
                    if (!(values[prev] < values[idx])) {
                        break;
                    }
                    top[size] = prev;
                }
                top[size] = idx;
                size = nextSize;
            }
        }
        // The array is trimmed to the slots actually filled, which is fewer than capacity when
        // fewer indices were allowed.
        return Arrays.copyOf(top, size);
    }

    /**
     * Half-open range, so rangeUntil(2, 5) is 2..4. A to of Integer.MIN_VALUE returns the empty
     * range because to - 1 would wrap to Integer.MAX_VALUE.
     */
    public static kotlin.ranges.IntRange rangeUntil(int from, int to) {
        if (to <= Integer.MIN_VALUE) {
            return kotlin.ranges.IntRange.Companion.getEMPTY();
        }
        return new kotlin.ranges.IntRange(from, to - 1);
    }

    /**
     * Joins this package's version name to a fixed suffix with "+". If the lookup fails or the
     * version name is null, "?" takes its place, so the result is never null.
     */
    public static final String appVersionSalt(android.content.Context ctx) {
        String v;
        try {
            android.content.pm.PackageInfo info = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            v = info.versionName;
        } catch (Throwable ignored) { v = null; }
        return (v != null ? v : "?") + "+" + "14e34e68";
    }

    /**
     * True only for strings of at least two chars that all lie in U+4E00..U+9FFF, the CJK Unified
     * Ideographs block. One-character strings, punctuation, Latin text and supplementary-plane
     * characters (surrogate pairs) all give false.
     */
    public static boolean isAllCjk(String zh) {
        if (zh.length() < 2) return false;
        for (int i = 0; i < zh.length(); i++) {
            char c = zh.charAt(i);
            if (c < 0x4E00 || c >= 0xA000) return false;
        }
        return true;
    }

    /**
     * With a transform, its result is appended and must be a CharSequence or the cast fails.
     * Without one, StringBuilder appends null as "null", a CharSequence as is, a Character as one
     * char, and anything else through String.valueOf.
     */
    public static void appendValue(StringBuilder sb, Object value, C.l_2 transform) throws IOException {
        if (transform != null) {
            sb.append((CharSequence) transform.b(value));
        } else {
            if (value == null ? true : value instanceof CharSequence) {
                sb.append((CharSequence) value);
            } else if (value instanceof Character) {
                sb.append(((Character) value).charValue());
            } else {
                sb.append((CharSequence) String.valueOf(value));
            }
        }
    }

    /** Returns {minX, minY, width, height} over all stroke points. */
    public static float[] computeBounds(java.util.ArrayList<float[]> strokes) {
        // Points are read as (x, y) pairs, and an odd trailing value is ignored. With no points,
        // the minima stay at Float.MAX_VALUE and width and height come out as negative infinity,
        // so callers need at least one point.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (float[] stroke : strokes) {
            int count = stroke.length / 2;
            for (int i = 0; i < count; i++) {
                minX = Math.min(minX, stroke[2 * i]); maxX = Math.max(maxX, stroke[2 * i]);
                minY = Math.min(minY, stroke[2 * i + 1]); maxY = Math.max(maxY, stroke[2 * i + 1]);
            }
        }
        return new float[] { minX, minY, (maxX - minX), (maxY - minY) };
    }

    /** True when one of the app's signing certificates has the release SHA-256 fingerprint. */
    public static boolean isReleaseSigned(Context context) {
        // The answer is kept in a volatile field without locking. Concurrent first calls may both
        // compute, but they store the same answer. A false result, including one caused by a
        // lookup failure, is also kept for the life of the process unless the field is reset.
        Boolean cached = signatureVerified;
        if (cached != null) {
            return cached;
        }
        List certificates = EmptyList.INSTANCE;
        boolean matched = false;
        collect: {
            Object result;
            try {
                PackageManager packageManager = context.getPackageManager();
                ArrayList list;
                if (Build.VERSION.SDK_INT >= 28) {
                    // 134217728 = GET_SIGNING_CERTIFICATES
                    SigningInfo signingInfo = packageManager
                            .getPackageInfo(context.getPackageName(), 134217728).signingInfo;
                    if (signingInfo == null) {
                        break collect;
                    }
                    Signature[] signers;
                    // With multiple signers, the current APK signers are checked. Otherwise the
                    // signing-certificate history is checked, so a certificate anywhere in the
                    // rotation lineage can match.
                    if (signingInfo.hasMultipleSigners()) {
                        signers = signingInfo.getApkContentsSigners();
                    } else {
                        signers = signingInfo.getSigningCertificateHistory();
                    }
                    list = new ArrayList<>(signers.length);
                    for (Signature signer : signers) {
                        list.add(signer.toByteArray());
                    }
                } else {
                    // 64 = GET_SIGNATURES
                    Signature[] signatures = packageManager
                            .getPackageInfo(context.getPackageName(), 64).signatures;
                    if (signatures == null) {
                        signatures = new Signature[0];
                    }
                    list = new ArrayList<>(signatures.length);
                    for (Signature signature : signatures) {
                        list.add(signature.toByteArray());
                    }
                }
                result = list;
            } catch (Throwable ex) {
                // A null signingInfo or any failure while reading certificates leaves the list
                // empty, which makes the result false.
                result = new kotlin.Result.Failure(ex);
            }
            if (!(result instanceof kotlin.Result.Failure)) {
                certificates = (List) result;
            }
        }
        try {
            for (Object certificate : certificates) {
                // Each certificate's SHA-256 digest is rendered byte by byte by ValueMapper,
                // joined with no separator or limit, and compared case-insensitively against the
                // fixed fingerprint. The first match stops the scan.
                byte[] digest = MessageDigest.getInstance("SHA-256").digest((byte[]) certificate);
                if (ArraysKt.joinToString(digest, "", "", "", -1, "...", new ValueMapper(28))
                        .equalsIgnoreCase("a669eabb5a427f7123a95812b64f85ba661600428d4e38e250328ed0f0100bad")) {
                    matched = true;
                    break;
                }
            }
        } catch (NoSuchAlgorithmException ex) {
            throw sneakyThrow(ex);
        }
        signatureVerified = matched;
        return matched;
    }

    /**
     * First item accepted by {@code matches} for the language's locale candidates,
     * paired with the locale that matched.
     */
    public static final kotlin.Pair matchLocale(LanguageCatalog languages, ArrayList items,
                                          C.p_2 matches, String language) {
        AtomicInteger counter = TtsSpeaker.utteranceCounter;
        Locale locale = Locale.forLanguageTag(language);
        String country = locale.getCountry();
        Iterable candidates;
        // A tag with a country, such as "en-GB", is tried alone. For a bare language, variants
        // built from the catalog's tts country codes come first and the plain language last, so
        // "en" with codes US and GB gives en_US, en_GB, then en. An unknown language or a missing
        // list leaves only the plain locale.
        if (country.length() > 0) {
            candidates = CollectionsKt.listOf(locale);
        } else {
            LanguageEntry entry = languages.findByTag(locale.getLanguage());
            Iterable countries;
            if (entry != null) {
                countries = entry.tts;
            } else {
                countries = null;
            }
            if (countries == null) {
                countries = EmptyList.INSTANCE;
            }
            ArrayList variants = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(countries, 10));
            for (String code : (Iterable<String>) countries) {
                variants.add(new Locale(locale.getLanguage(), code));
            }
            candidates = CollectionsKt.plus(variants, locale);
        }
        // Candidate order wins over item order: every item is checked against one locale before
        // any item is tried against the next. The method returns null when no item matches any
        // candidate.
        for (Locale candidate : (Iterable<Locale>) candidates) {
            Object found = null;
            for (Object item : items) {
                if ((Boolean) matches.c(item, candidate)) {
                    found = item;
                    break;
                }
            }
            if (found != null) {
                return new kotlin.Pair(found, candidate);
            }
        }
        return null;
    }

    /** Closes {@code closeable}; a failure while closing is attached to {@code cause} when there is one. */
    public static final void closeWithCause(Closeable closeable, Throwable cause) {
        // A null closeable is ignored. Without a cause, a close failure propagates, rethrown
        // unchecked through sneakyThrow. With a cause, the failure is attached to that cause so
        // the original exception stays primary.
        try {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                } catch (Throwable closeError) {
                    // A throwable cannot be suppressed into itself, so that case is skipped.
                    if (cause != closeError) {
                        Integer sdk = Build.VERSION.SDK_INT;
                        // Below SDK 19, addSuppressed is invoked through the reflected Method when
                        // it is non-null, and the close failure is dropped otherwise.
                        if (sdk != null && sdk.intValue() < 19) {
                            Method addSuppressed = y.a_2.a;
                            if (addSuppressed != null) {
                                addSuppressed.invoke(cause, closeError);
                            }
                            return;
                        }
                        cause.addSuppressed(closeError);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rejects an empty range and otherwise returns the nearest bound, so clampFloat(1.5f, 0f, 1f)
     * is 1f. NaN fails both comparisons and comes back unchanged.
     */
    public static float clampFloat(float v, float lo, float hi) {
        if (lo > hi) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + hi
                    + " is less than minimum " + lo + ".");
        }
        if (v < lo) return lo;
        if (v > hi) return hi;
        return v;
    }

    /**
     * Same contract for ints, so clampInt(150, 0, 100) is 100; queryDownloadStatus uses it to keep
     * percentages within 0..100.
     */
    public static int clampInt(int v, int lo, int hi) {
        if (lo > hi) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + hi
                    + " is less than minimum " + lo + ".");
        }
        if (v < lo) return lo;
        if (v > hi) return hi;
        return v;
    }

    /**
     * Bounds are read as Numbers and compared as ints, so a range of another numeric type is
     * truncated first; an empty range throws.
     */
    public static int clampToRange(int i, kotlin.ranges.ClosedRange range) {
        if (range.isEmpty()) throw new IllegalArgumentException("Cannot coerce value to an empty range: " + range + '.');
        if (i < ((Number) range.getStart()).intValue()) return ((Number) range.getStart()).intValue();
        if (i > ((Number) range.getEndInclusive()).intValue()) return ((Number) range.getEndInclusive()).intValue();
        return i;
    }

    /**
     * Removes only U+0020; tabs, newlines and no-break spaces are kept.
     */
    public static final String stripSpaces(String s) {
        StringBuilder sb = new StringBuilder();
        int n = s.length();
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            if (c != ' ') sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Copies in 8192-byte chunks until read returns -1. Neither stream is flushed or closed, so
     * both stay owned by the caller.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] chunk = new byte[8192];
        for (int read = in.read(chunk); read >= 0; read = in.read(chunk)) {
            out.write(chunk, 0, read);
        }
    }

    /** The UTF-8 lines of a log that may not exist yet; none when it is absent. */
    public static List<String> readLogLines(File file) {
        // A missing file gives a new empty list, while a file that exists but cannot be read
        // throws.
        return file.exists() ? FilesKt.readLines(file, Charsets.UTF_8) : new ArrayList<>();
    }

    /** First 32 characters of the formatted SHA-256 of the trimmed device id, or null when blank. */
    public static String deviceIdHash(String deviceId) throws IOException, NoSuchAlgorithmException {
        // Null, empty and whitespace-only ids all return null. Otherwise the trimmed id gets a
        // fixed prefix and is hashed as UTF-8, each digest byte is formatted by TextFormatter, and
        // only the first 32 characters of the joined text are returned. The same trimmed id
        // therefore always yields the same value.
        if (deviceId == null) return null;
        String id = StringsKt.trim(deviceId).toString();
        if (id.length() <= 0) return null;
        java.security.MessageDigest md =
                java.security.MessageDigest.getInstance("SHA-256");
        byte[] dig = md.digest(
                ("acme-device:" + id).getBytes(Charsets.UTF_8));
        return StringsKt.take(ArraysKt.joinToString(dig, "", "", "", -1, "...", new TextFormatter(1)), 32);
    }

    public static void dispatchPress(ActionHandler handler, KeyPress press,
                                     KeyboardState state, C.l_2 emit) {
        // Forwards the call to the handler unchanged.
        handler.onPress(press, state, emit);
    }

    /**
     * With ignoreCase, two characters match when their upper-case forms are equal or, failing
     * that, when the lower-case forms of those upper-case forms are equal. The second test covers
     * letters whose case mappings are not one-to-one.
     */
    public static boolean charMatches(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperFirst = Character.toUpperCase(first);
        char upperSecond = Character.toUpperCase(second);
        return upperFirst == upperSecond
                || Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond);
    }

    /**
     * Does nothing when no id is stored. Failures while removing the download are ignored, and
     * both keys are cleared afterwards, so queryDownloadStatus returns null for any release until
     * a new download is recorded.
     */
    public static void cancelPendingDownload(android.content.Context ctx) {
        android.content.SharedPreferences sp = ctx.getSharedPreferences(
                "update_download", android.content.Context.MODE_PRIVATE);
        long id = sp.getLong("id", -1);
        if (id < 0) return;
        try {
            DownloadManager dm = ctx.getSystemService(DownloadManager.class);
            if (dm != null) dm.remove(id);
        } catch (Throwable ignored) { }
        ctx.getSharedPreferences("update_download",
                android.content.Context.MODE_PRIVATE)
                .edit().remove("id").remove("sha256").apply();
    }

    /** The wrapper class for a primitive type, otherwise the class itself. */
    public static final Class boxedType(kotlin.reflect.KClass type) {
        // The KClass must be backed by ClassBasedDeclarationContainer or the cast throws. Each of
        // the nine primitive names maps to its wrapper, so int.class gives Integer.class, and
        // reference classes come back unchanged.
        Class cls = ((kotlin.jvm.internal.ClassBasedDeclarationContainer) type).getJClass();
        if (cls.isPrimitive()) {
            switch (cls.getName()) {
                case "double":
                    return Double.class;
                case "int":
                    return Integer.class;
                case "byte":
                    return Byte.class;
                case "char":
                    return Character.class;
                case "long":
                    return Long.class;
                case "void":
                    return Void.class;
                case "boolean":
                    return Boolean.class;
                case "float":
                    return Float.class;
                case "short":
                    return Short.class;
                default:
                    break;
            }
        }
        return cls;
    }

    /**
     * True only for Chinese input that has composing text and no ink; a null language simply fails
     * the equals check.
     */
    public static final boolean isZhWithText(KeyboardState state) {
        return "zh".equals(state.language)
                && state.composing.length() > 0
                && state.ink.isEmpty();
    }

    /**
     * Frames (rows of {@code width} values) whose maximum lies strictly inside the row;
     * consecutive frames with the same maximum position keep only the strongest one.
     */
    public static ArrayList findPeakFrames(float[] frames, int width) {
        ArrayList peaks = new ArrayList<>();
        // width must be positive, and a trailing partial row is dropped by the integer division.
        // Each row's argmax uses a strict comparison, so on ties the first column wins.
        int frameCount = frames.length / width;
        int prevBest = -1;
        for (int frame = 0; frame < frameCount; frame++) {
            int base = frame * width;
            boolean interior = true;
            int best = 0;
            for (int k = 1; k < width; k++) {
                if (frames[base + k] > frames[base + best]) {
                    best = k;
                }
            }
            // A maximum in the first or last column does not count as a peak. prevBest is still
            // updated for such frames, so they break a run.
            if (best == 0 || best == width - 1) {
                interior = false;
            }
            // A run of consecutive frames with the same interior argmax keeps one entry, which is
            // replaced only by a strictly stronger frame. With width 5 and argmax columns 2, 2, 3,
            // 0, 3, the kept frames are 0 or 1, then 2, then 4; frame 3 is dropped, and frame 4
            // starts a new entry.
            if (interior && best != prevBest) {
                peaks.add(new PeakFrame(frame));
            } else if (interior
                    && frames[base + best] > frames[((PeakFrame) CollectionsKt.last(peaks)).frame * width + best]) {
                peaks.set(CollectionsKt.getLastIndex(peaks), new PeakFrame(frame));
            }
            prevBest = best;
        }
        return peaks;
    }

    /** Deterministic value in [0, 1) from three integers. */
    public static float hashNoise(int x, int y, int seed) {
        // int arithmetic wraps on overflow as part of the mixing, and equal inputs always give
        // equal outputs.
        int h = 374761393 * x + y * 668265263 + seed;
        h ^= h >>> 13;
        h *= 1274126177;
        h ^= h >>> 16;
        // The final int is read as unsigned and divided by 2^32.
        return (float) ((h & 0xFFFFFFFFL) / 4294967296.0);
    }

    /** No-op press handler. */
    public static void skipPress(KeyPress press, KeyboardState state, C.l_2 emit) {
    }

    /**
     * Takes the union of the two tests, so the no-break space (a space char but not Java
     * whitespace) counts along with tab and newline.
     */
    public static boolean isSpaceLike(char ch) {
        return Character.isWhitespace(ch) || Character.isSpaceChar(ch);
    }

    /**
     * The best index per peak frame, followed by up to {@code limit - 1} variants that
     * swap one frame to its second-best index, in {@link CandidateOrder} order.
     */
    public static List rankAlternatives(float[] frames, int width, ArrayList peaks, int limit, boolean[] allowed) {
        // Each peak frame's row is ranked with topKIndices over its interior columns, keeping at
        // most two allowed indices. The range check throws if a frame's row runs past the end of
        // frames.
        ArrayList tops = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(peaks, 10));
        for (PeakFrame peak : (ArrayList<PeakFrame>) peaks) {
            int frame = peak.frame;
            int end = (frame + 1) * width;
            ArraysKt.copyOfRangeToIndexCheck(end, frames.length);
            float[] row = Arrays.copyOfRange(frames, frame * width, end);
            tops.add(topKIndices(row, width - 1, 2, allowed));
        }
        // If any peak frame has no allowed index, no complete sequence exists and an empty list is
        // returned.
        if (!tops.isEmpty()) {
            for (int[] top : (ArrayList<int[]>) tops) {
                if (top.length == 0) {
                    return EmptyList.INSTANCE;
                }
            }
        }
        // best holds the first choice for each peak frame and is always the first sequence
        // returned; with no peaks it is an empty array.
        int size = peaks.size();
        int[] best = new int[size];
        for (int idx = 0; idx < size; idx++) {
            best[idx] = ((int[]) tops.get(idx))[0];
        }
        Iterable indexed = CollectionsKt.withIndex(tops);
        // Frames that have a second choice can produce a one-swap variant, and each keeps its
        // original position in its IndexedValue.
        ArrayList ambiguous = new ArrayList<>();
        Iterator iterator = indexed.iterator();
        while (true) {
            kotlin.collections.IndexingIterator indexedIterator = (kotlin.collections.IndexingIterator) iterator;
            if (!indexedIterator.hasNext()) {
                break;
            }
            Object item = indexedIterator.next();
            if (((int[]) ((kotlin.collections.IndexedValue) item).getValue()).length > 1) {
                ambiguous.add(item);
            }
        }
        List sorted = CollectionsKt.sortedWith(ambiguous, new CandidateOrder(frames, peaks, width));
        List first = CollectionsKt.listOf(best);
        // limit must be at least 1, because Kotlin's take rejects a negative count. Example: first
        // choices are [4, 7, 1], and frames 0 and 2 have second choices 2 and 5. With limit 3 and
        // that sort order, the result is [4, 7, 1], [2, 7, 1], [4, 7, 5].
        Iterable alternatives = CollectionsKt.take(sorted, limit - 1);
        ArrayList variants = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(alternatives, 10));
        for (kotlin.collections.IndexedValue alternative : (Iterable<kotlin.collections.IndexedValue>) alternatives) {
            int position = alternative.getIndex();
            int[] options = (int[]) alternative.getValue();
            // Each variant copies best and changes exactly one position, so two swaps are never
            // combined.
            int[] variant = Arrays.copyOf(best, size);
            variant[position] = options[1];
            variants.add(variant);
        }
        return CollectionsKt.plus(first, variants);
    }

    public static Set newLruSet() {
        // Set view over a fresh LruCache map built with 256, 0.75, true and 0; which elements stay
        // in the set depends on that map.
        return Collections.newSetFromMap(new LruCache(256, 0.75F, true, 0));
    }

    /** Difference to the previous value, decayed exponentially once {@code now} reaches {@code start}. */
    public static final double decayedDelta(double[] values, int idx, double now, double start, double tau) {
        // Returns zero before start and for the first index, which has no predecessor. Example:
        // values {1, 3}, idx 1, start 1, now 2 and tau 1 give 2 * e^-1 ≈ 0.736. A tau of 0 gives 0
        // after start but NaN when now equals start.
        if (!(now < start) && idx != 0) {
            double delta = values[idx] - values[idx - 1];
            return Math.exp(-(now - start) / tau) * delta;
        }
        return 0.0;
    }

    public static void postUpdateNotification(Context context, int icon, String title, String text,
                                              boolean install) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            // Creating the channel on every call is allowed and keeps it present, and channel
            // "update" must exist before notify is called.
            manager.createNotificationChannel(new NotificationChannel("update", "\u5e94\u7528\u66f4\u65b0", 3));
            // The extras ask the shell activity for the "/user/about" route and say whether to
            // start the install.
            Intent intent = new Intent(context, ShellActivity.class).putExtra("cn.mivirix.route", "/user/about")
                    .putExtra("cn.mivirix.installUpdate", install).addFlags(872415232);
            // Request codes 0 and 1 keep the install and non-install PendingIntents apart, since
            // intents that differ only in extras would otherwise share one PendingIntent.
            PendingIntent pending = PendingIntent.getActivity(context, install ? 1 : 0, intent, 201326592);
            try {
                // The fixed id 1072 makes each update notification replace the previous one, and
                // posting failures are swallowed.
                manager.notify(1072,
                        new Notification.Builder(context, "update").setSmallIcon(icon).setContentTitle(title)
                                .setContentText(text).setContentIntent(pending).setAutoCancel(true).build());
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Error variant: uses the platform error icon, appends a fixed suffix to reason, and opens
     * without starting the install; reason must be non-null.
     */
    public static void postUpdateError(Context context, String title, String reason) {
        postUpdateNotification(context, android.R.drawable.stat_notify_error, title,
                reason.concat("\uff0c\u70b9\u6b64\u91cd\u8bd5"), false);
    }

    /**
     * The catalog resolves engTag against its native tag, and the result gets the "gloss-" prefix.
     */
    public static String localizedGloss(LanguageCatalog languages, String engTag) {
        return withGlossPrefix(languages.resolveTarget(languages.nativeTag, engTag));
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable, checked or not, is thrown
        // unchanged. The RuntimeException return type lets callers write throw sneakyThrow(x) so
        // the compiler treats that path as ending.
        throw (T) thrown;
    }
}
