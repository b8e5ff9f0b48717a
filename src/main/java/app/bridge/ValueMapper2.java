/*
 * Bound method reference whose b() maps one argument to a result by kind. Kind 0 resolves a Uri
 * through the shell activity. Kinds 1 and 2 both record a gesture string on the IME service. Any
 * other kind turns a word's learned count into a score boost.
 */
package app.bridge;

import android.net.Uri;

import app.dict.FormEntry;
import app.dict.PredictiveInputEngine;
import cn.mivirix.app.ShellActivity;
import cn.mivirix.ime.MiviRixImeService;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class ValueMapper2 extends kotlin.jvm.internal.FunctionReferenceImpl implements C.l_2 {
    /**
     * Comes from the last constructor argument. Values outside 0 to 2 fall to the scoring default.
     */
    public final int kind;

    public ValueMapper2(int i, Object obj, Class cls, String str, String str2, int i2, int i3) {
        super(i, obj, cls, str, str2, i2);
        this.kind = i3;
    }

    @Override
    public final Object b(Object obj) {
        Integer num;
        switch (this.kind) {
            case 0:
                Uri p0 = (Uri) obj;
                Intrinsics.checkNotNullParameter(p0, "p0");
                return ShellActivity.bundled2((ShellActivity) this.receiver, p0);
            case 1:
                String p02 = (String) obj;
                Intrinsics.checkNotNullParameter(p02, "p0");
                MiviRixImeService.recordGesture((MiviRixImeService) this.receiver, p02);
                return Unit.INSTANCE;
            case 2:
                String p03 = (String) obj;
                Intrinsics.checkNotNullParameter(p03, "p0");
                MiviRixImeService.recordGesture((MiviRixImeService) this.receiver, p03);
                return Unit.INSTANCE;
            default:
                String word = (String) obj;
                Intrinsics.checkNotNullParameter(word, "p0");
                PredictiveInputEngine receiver = (PredictiveInputEngine) this.receiver;
                // With learning off, or with the word absent from the learned map, the boost is 0.
                if (receiver.learningEnabled) {
                    FormEntry formEntry = (FormEntry) receiver.learnedWords.get(word);
                    num = formEntry != null ? formEntry.count : null;
                } else {
                    num = null;
                }
                if (num == null) {
                    return 0;
                }
                // For example, a count of 10 gives ln(10 / 2 + 1) = ln 6 ≈ 1.792; times 2000 that
                // is 3583. A count of 0 gives 0, and the cap is reached from a count of about
                // 3614, where ln(1808) ≈ 7.5.
                double d = num.intValue();
                // Logarithmic boost for learned words, capped at 15000.
                int log = (int) (Math.log((d / 2.0d) + 1.0d) * 2000.0d);
                return Integer.valueOf(log > 15000 ? 15000 : log);
        }
    }
}
