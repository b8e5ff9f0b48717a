package app.ime;

import android.app.ApplicationExitInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One process exit for the diagnostic report: time, reason code, importance and the system's
 * description when there is one.
 */
public final class ExitInfoFormatter implements C.l_2 {
    @Override
    public final Object b(Object obj) {
        ApplicationExitInfo info = (ApplicationExitInfo) obj;
        String when = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US).format(new Date(info.getTimestamp()));
        String description = info.getDescription();
        return when + " 原因 " + info.getReason() + " 重要性 " + info.getImportance() + (description != null ? " " + description : "");
    }
}
