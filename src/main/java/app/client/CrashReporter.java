/*
 * Builds a plain-text diagnostic report capped at 524288 bytes of UTF-8. buildLogReport collects
 * sections for saved crash files, recent process exit reasons, main-thread stalls and logged
 * events; formatSection drops any section that is empty. It then appends a logcat dump filtered to
 * known tags, in which collapseRepeats folds runs of duplicate messages. The section headers are
 * kept whole, and when the total would exceed the cap only the oldest part of the log is cut.
 */
package app.client;

import app.bridge.SystemUiCompat;
import app.bridge.ValueMapper;
import app.ime.EventLogger;
import app.ime.EventStore;
import app.ime.ExitInfoFormatter;
import app.ime.OrderComparator;
import app.ime.StallFormatter;
import app.ime.StallWatchdog;

import android.app.ActivityManager;
import android.os.Build;

import cn.mivirix.app.ShellActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import app.io.UpdateHelper;
import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.Regex;

public abstract class CrashReporter {
    /**
     * Logcat tags for the app's own components; each is passed to logcat with a :V suffix, so
     * messages of every priority are kept.
     */
    public static final List appLogTags;
    public static final List nativeLogTags;
    /**
     * Matches the 18-character MM-DD HH:MM:SS.mmm prefix of threadtime lines; the fixed offsets in
     * collapseRepeats depend on that width.
     */
    public static final Regex timestampPattern;

    static {
        final String[] strArr = {"AppGlossary", "Handwriting", "Pronunciation", "input-en", "input-zh", "VoiceEngine", "zcengine"};
        appLogTags = ArraysKt.asList(strArr);
        nativeLogTags = ArraysKt.asList(new String[]{"sherpa-onnx", "onnxruntime"});
        timestampPattern = new Regex("^[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}\\.[0-9]{3}");
    }

    /**
     * Two timestamped lines count as repeats when everything after the 18-character prefix
     * matches, so pid, tid, level, tag and text must all be equal. A run of A at t1, A at t2 and A
     * at t3 becomes the first line plus a note saying it repeated 2 more times, up to the time of
     * t3. A line without a timestamp is always kept and ends any run.
     */
    public static String collapseRepeats(String str) {
        ArrayList arrayList = new ArrayList();
        Ref.IntRef intRef = new Ref.IntRef();
        Ref.ObjectRef objectRef = new Ref.ObjectRef();
        objectRef.element = "";
        String strSubstring = null;
        for (String str2 : (List<String>) StringsKt.split(str, new char[]{'\n'}, false, 0)) {
            Regex regex = timestampPattern;
            regex.getClass();
            Intrinsics.checkNotNullParameter(str2, "input");
            // Key for comparison: the part after the timestamp, or null for a line without one,
            // which therefore never equals the previous key.
            String strSubstring2 = regex.toPattern().matcher(str2).find() ? str2.substring(18) : null;
            if (strSubstring2 == null || !strSubstring2.equals(strSubstring)) {
                flushRepeatNote(intRef, arrayList, objectRef);
                arrayList.add(str2);
                strSubstring = strSubstring2;
            } else {
                intRef.element++;
                // Characters 6 to 18 hold the time of day, so the note records when the last
                // repeat was logged.
                String strSubstring3 = str2.substring(6, 18);
                Intrinsics.checkNotNullExpressionValue(strSubstring3, "substring(...)");
                objectRef.element = strSubstring3;
            }
        }
        // Flushes a run that continues to the end of the input.
        flushRepeatNote(intRef, arrayList, objectRef);
        return CollectionsKt.joinToString(arrayList, "\n", "", "", -1, "...", null);
    }

    /**
     * Adds the note only when a run has at least one repeat, then resets the counter. The stored
     * time is not reset, but the next repeat overwrites it before it is used again.
     */
    public static final void flushRepeatNote(Ref.IntRef intRef, ArrayList arrayList, Ref.ObjectRef objectRef) {
        int i = intRef.element;
        if (i > 0) {
            arrayList.add("    （上一行又重复 " + i + " 次，到 " + objectRef.element + "）");
        }
        intRef.element = 0;
    }

    public static String buildLogReport(ShellActivity shellActivity) {
        String strJoinToString;
        String str;
        try {
            // -d dumps the current buffer and exits instead of streaming, and -s silences every
            // tag not listed after it.
            List listAsList = ArraysKt.asList(new String[]{"logcat", "-d", "-v", "threadtime", "-s"});
            ArrayList arrayListPlus = (ArrayList) CollectionsKt.plus(appLogTags, nativeLogTags);
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayListPlus, 10));
            Iterator it = arrayListPlus.iterator();
            while (it.hasNext()) {
                arrayList.add(((String) it.next()) + ":V");
            }
            ArrayList arrayListPlus2 = (ArrayList) CollectionsKt.plus(listAsList, arrayList);
            // stderr is merged into stdout, so any error text logcat prints ends up in the report.
            Process processStart = new ProcessBuilder(arrayListPlus2).redirectErrorStream(true).start();
            InputStream inputStream = processStart.getInputStream();
            Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
            String text;
            try {
                text = TextStreamsKt.readText(bufferedReader);
            } catch (Throwable th) {
                // 读取失败时先关闭 reader，再把原异常抛出
                CloseableKt.closeFinally(bufferedReader, th);
                throw th;
            }
            // The reader is closed only after all output has been read, and then the code waits
            // for the exit code.
            bufferedReader.close();
            int iWaitFor = processStart.waitFor();
            String strCollapseRepeats = collapseRepeats(text);
            // The line count shown in the status uses the raw output, before repeats are folded,
            // and skips blank lines.
            List lines = SequencesKt.toList(StringsKt.lineSequence(text));
            int count = 0;
            if (!lines.isEmpty()) {
                for (Object obj : lines) {
                    if (!StringsKt.isBlank((String) obj) && ++count < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }
            }
            strJoinToString = strCollapseRepeats;
            str = "logcat 退出码 " + iWaitFor + "，" + count + " 行";
        } catch (Throwable th) {
            // Any failure while starting or reading logcat leaves the log body empty and puts the
            // exception's class name in the status instead.
            strJoinToString = "";
            str = "logcat 没读成：" + th.getClass().getSimpleName();
        }
        File file = new File(shellActivity.getFilesDir(), "crash");
        // listFiles returns null when the crash directory does not exist; that gives an empty
        // section, which is then omitted.
        File[] fileArrListFiles = file.listFiles();
        String strJoinToString2 = fileArrListFiles != null ? CollectionsKt.joinToString(ArraysKt.sortedWith(fileArrListFiles, new OrderComparator(1)), "\n\n", "", "", -1, "...", new ValueMapper(21)) : null;
        if (strJoinToString2 == null) {
            strJoinToString2 = "";
        }
        String strFormatSection = formatSection("最近的崩溃", strJoinToString2);
        String strFormatSection2 = "";
        // Exit reasons are read only on API 30 and later; on older devices, or on any failure, the
        // section is omitted.
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                List listExitReasons = SystemUiCompat.recentExitReasons(shellActivity.getSystemService(ActivityManager.class), shellActivity.getPackageName());
                Intrinsics.checkNotNullExpressionValue(listExitReasons, "getHistoricalProcessExitReasons(...)");
                strFormatSection2 = CollectionsKt.joinToString(listExitReasons, "\n\n", "", "", -1, "...", new ExitInfoFormatter());
            } catch (Throwable th2) {
                strFormatSection2 = "";
            }
        }
        String strFormatSection3 = formatSection("最近的退出", strFormatSection2);
        boolean z = StallWatchdog.enabled;
        List stalls = UpdateHelper.readLogLines(new File(shellActivity.getFilesDir(), "stalls.txt"));
        TimeZone zone = TimeZone.getDefault();
        // Stall records are joined in the reverse of their order in stalls.txt and formatted with
        // the device's current time zone.
        String strJoinToString3 = CollectionsKt.joinToString(CollectionsKt.asReversed(stalls), "\n\n", "", "", -1, "...", new StallFormatter(zone, 0));
        String strFormatSection4 = formatSection("主线程卡顿", strJoinToString3);
        EventLogger eventStore = EventLogger.store;
        // The event section is skipped when no event log is open.
        String strJoinToString4 = eventStore != null ? CollectionsKt.joinToString(EventLogger.formatEvents(eventStore), "\n", "", "", -1, "...", null) : null;
        String strFormatSection5 = formatSection("事件", strJoinToString4 != null ? strJoinToString4 : "");
        String str2 = strFormatSection + strFormatSection3 + strFormatSection4 + strFormatSection5 + "== 运行日志（" + str + "）==\n";
        byte[] bytes = str2.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        // Bytes left for the log out of the 524288-byte cap once the headers are counted.
        int length = 524288 - bytes.length;
        byte[] bytes2 = strJoinToString.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes2, "getBytes(...)");
        // When the log is over budget, only its last length bytes are kept. A cut at an arbitrary
        // byte can split a line or a multibyte character, so the text up to the first newline is
        // dropped; a tail with no newline is kept whole.
        String tail = bytes2.length > length ? new String(bytes2, bytes2.length - length, length, Charsets.UTF_8) : null;
        return str2.concat(tail != null ? StringsKt.substringAfter(tail, '\n', tail) : strJoinToString);
    }

    public static final String formatSection(String str, String str2) {
        // An empty body gives an empty string, so an empty section leaves no heading in the
        // report.
        return str2.length() == 0 ? "" : "== " + str + " ==\n" + str2 + "\n\n";
    }
}
