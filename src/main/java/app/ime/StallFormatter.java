/*
 * Turns a Stall into report text, chosen by kind. Kind 0 gives the formatEntry summary followed by
 * every frame rendered by TextFormatter, with no separator or surrounding text; a limit of -1
 * means the frame list is never truncated. Other kinds give the summary alone on a new line
 * indented by two spaces.
 */
package app.ime;

import java.util.List;
import java.util.TimeZone;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class StallFormatter implements C.l_2 {
    public final int kind;
    public final TimeZone timeZone;

    public StallFormatter(TimeZone timeZone, int i) {
        this.kind = i;
        this.timeZone = timeZone;
    }

    @Override
    public final Object b(Object obj) {
        Stall stall = (Stall) obj;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(stall, "s");
                boolean instance = StallWatchdog.enabled;
                TimeZone timeZone = this.timeZone;
                String strFormatEntry = StallWatchdog.formatEntry(stall, timeZone);
                TextFormatter textFormatter = new TextFormatter(2);
                List list = stall.frames;
                return strFormatEntry + CollectionsKt.joinToString(list, "", "", "", -1, "...", textFormatter);
            default:
                Intrinsics.checkNotNullParameter(stall, "it");
                boolean instance2 = StallWatchdog.enabled;
                return "\n  " + StallWatchdog.formatEntry(stall, this.timeZone);
        }
    }
}
