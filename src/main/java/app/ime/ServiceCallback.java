package app.ime;

import android.os.Handler;

import app.action.DotMatrixStyle;
import voice.GainEnvelope;

/**
 * Takes voice levels to the listening dots. Kind 0 gets the system recogniser's level, evens it out
 * through envelope and maps it from the system dB range onto the dots' dBFS range; kind 1 gets a
 * dBFS level on the recording thread and posts it to handler.
 */
public final class ServiceCallback implements C.l_2 {
    public final int kind;
    public final LevelListener listener;
    public final GainEnvelope envelope;
    public final DotMatrixStyle style;
    public final Handler handler;

    public ServiceCallback(LevelListener listener, GainEnvelope envelope, DotMatrixStyle style, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.envelope = envelope;
        this.style = style;
        this.handler = null;
    }

    public ServiceCallback(Handler handler, LevelListener listener, DotMatrixStyle style) {
        this.kind = 1;
        this.listener = listener;
        this.envelope = null;
        this.style = style;
        this.handler = handler;
    }

    @Override
    public final Object b(Object level) {
        float db = (Float) level;
        DotMatrixStyle style = this.style;
        if (this.kind == 0) {
            float evened = db + this.envelope.process(db);
            float share = (evened - style.systemLevelMinDb) / (style.systemLevelMaxDb - style.systemLevelMinDb);
            float dbfs = style.levelMinDbfs + share * (style.levelMaxDbfs - style.levelMinDbfs);
            this.listener.updateLevel(dbfs, style.levelMinDbfs, style.levelMaxDbfs);
        } else {
            this.handler.post(new PendingApply(this.listener, db, style));
        }
        return kotlin.Unit.INSTANCE;
    }
}
