/*
 * Turns a failure into short text. One method builds a one-line summary of a Throwable; the other
 * picks the first stack-frame string that lies outside the platform and library package prefixes.
 * Both methods are static and share only the fixed prefix list.
 */
package app.action;


import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * 异常描述与调用帧筛选工具。
 */
public abstract class StackTraceUtil {
    /** 视为系统代码的类名前缀。 */
    public static final java.util.List<String> systemPackagePrefixes = CollectionsKt.listOf(new String[]{"android.", "androidx.", "com.android.", "dalvik.", "libcore.", "java.", "javax.", "jdk.", "sun.", "kotlin.", "kotlinx.", "org.json."});

    /** 异常类名加消息首段（去首尾空白），截断到 maxLen。 */
    public static String describeThrowable(Throwable t, int maxLen) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(t, "t");
        String message = t.getMessage();
        String msg = null;
        if (message != null) {
            // lineSequence splits on \n, \r\n and \r, so only the first line of a multi-line
            // message is kept; an empty or whitespace-only message ends up as an empty msg.
            Sequence lines = StringsKt.lineSequence(message);
            Iterator iterator = lines.iterator();
            String firstLine = (String) (!iterator.hasNext() ? null : iterator.next());
            if (firstLine != null) {
                msg = StringsKt.trim(firstLine).toString();
            }
        }
        if (msg == null) msg = "";
        // Example: an IllegalStateException with message "  bad state\nmore" and maxLen 20 gives
        // "IllegalStateExceptio", because the whole "IllegalStateException: bad state" is cut to
        // 20 characters. With no message, only the simple class name is used.
        return StringsKt.take(t.getClass().getSimpleName() + (msg.length() == 0 ? "" : ": " + msg), maxLen);
    }

    /** 首个不以系统包前缀开头的帧；没有则取第一帧。 */
    public static java.lang.String findAppClassName(java.util.List<java.lang.String> frames) {
        java.lang.String found = null;
        java.util.Iterator<java.lang.String> iterator = frames.iterator();
        while (iterator.hasNext()) {
            String f = iterator.next();
            if (!systemPackagePrefixes.isEmpty()) {
                boolean matched = false;
                for (String prefix : systemPackagePrefixes) {
                    // startsWith with ignoreCase false is a case-sensitive prefix test, so "java."
                    // matches java.lang.Thread but not javafx.scene.Node.
                    if (StringsKt.startsWith(f, prefix, false)) {
                        matched = true;
                        break;
                    }
                }
                if (matched) continue;
            }
            found = f;
            break;
        }
        String result = found;
        // Falls back to the first frame when every frame matches a system prefix, and to null when
        // the list is empty.
        if (result == null) result = (String) CollectionsKt.firstOrNull(frames);
        return result;
    }
}
