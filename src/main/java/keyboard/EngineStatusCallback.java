/*
 * Implements a two-argument callback whose behaviour is chosen by an integer kind fixed at
 * construction. Kinds 4 to 6 write a startup timing log line. That line is a ready message with
 * the elapsed milliseconds when the error argument is null, and otherwise a failure message that
 * also carries the error. Kind 3 returns one sample of a decaying two-tone waveform at time b. The
 * remaining kinds cast their arguments, so a wrong type throws, as does a null where an argument
 * is unboxed or null-checked; they then return Unit.
 */
package keyboard;

import actions.KeyboardView;
import android.graphics.RectF;
import app.action.StackTraceUtil;
import app.ime.EventLogger;
import app.emoji.CandidateBarView;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

public final class EngineStatusCallback implements C.p_2 {
    public final int kind;

    public EngineStatusCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object c(Object a, Object b) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.kind) {
            case 0: {
                KeyAction action = (KeyAction)a;
                ((Integer)b).intValue();
                Intrinsics.checkNotNullParameter(action, "<unused var>");
                return unit;
            }
            case 1: {
                String first = (String)a;
                String second = (String)b;
                Intrinsics.checkNotNullParameter(first, "<unused var>");
                Intrinsics.checkNotNullParameter(second, "<unused var>");
                return unit;
            }
            case 2: {
                String first = (String)a;
                String second = (String)b;
                Intrinsics.checkNotNullParameter(first, "<unused var>");
                Intrinsics.checkNotNullParameter(second, "<unused var>");
                return unit;
            }
            case 3: {
                // Two sine partials under an exponential decay, evaluated at time t.
                ((Integer)a).intValue();
                double t = (Double)b;
                // The envelope's time constant is 0.01: at t = 0.01 it is e^-1 ≈ 0.37, and by t =
                // 0.05 it is below 0.007.
                double env = Math.exp(-t / 0.01D);
                double tone = Math.sin(6597.344572538565D * t);
                // The second partial is weighted 0.35, so the result stays within ±1.35 × env. At
                // t = 0 both sines are 0, so the sample is 0.
                return (Math.sin(t * 14451.326206513048D) * 0.35D + tone) * env;
            }
            case 4: {
                long elapsedMs = (Long)a;
                Throwable error = (Throwable)b;
                // describeThrowable formats the error for the log line; the ready branch reports
                // only the time.
                EventLogger.log("handwriting", error == null ? "手写模型就绪 " + elapsedMs + "ms" : "手写模型加载失败 " + elapsedMs + "ms " + StackTraceUtil.describeThrowable(error, 200));
                return unit;
            }
            case 5: {
                long elapsedMs = (Long)a;
                // Kinds 5 and 6 receive the error as a plain string and append it unchanged.
                String error = (String)b;
                EventLogger.log("engine", error == null ? "中文引擎就绪 " + elapsedMs + "ms" : "中文引擎不可用 " + elapsedMs + "ms " + error);
                return unit;
            }
            case 6: {
                long elapsedMs = (Long)a;
                String error = (String)b;
                EventLogger.log("engine", error == null ? "英文词库就绪 " + elapsedMs + "ms" : "英文词库不可用 " + elapsedMs + "ms " + error);
                return unit;
            }
            case 7: {
                RectF bounds = (RectF)a;
                String name = (String)b;
                Set keyNames = KeyboardView.KEY_NAMES;
                return unit;
            }
            case 8: {
                ((Float)a).floatValue();
                ((Float)b).floatValue();
                Set keyNames = KeyboardView.KEY_NAMES;
                return unit;
            }
            default: {
                RectF bounds = (RectF)a;
                ((Integer)b).intValue();
                int size = CandidateBarView.DEFAULT_SIZE;
                return unit;
            }
        }
    }
}
