package app.emoji;

import android.view.View;
import android.view.ViewGroup;

import app.action.Speak;
import app.action.SentenceTranslation;

/**
 * Kind 0 needs a CandidateBarView host and a SentenceTranslation payload. Any other kind needs a
 * ClipboardPanel host and a String payload. A mismatch throws ClassCastException.
 */
public final class LongClickHandler implements View.OnLongClickListener {
    public final int kind;
    public final ViewGroup host;
    public final Object payload;

    public LongClickHandler(ViewGroup host, Object payload, int kind) {
        this.kind = kind;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (this.kind) {
            case 0: {
                CandidateBarView bar = (CandidateBarView) this.host;
                bar.actionListener.invoke();
                SentenceTranslation translation = (SentenceTranslation) this.payload;
                bar.commitListener.invoke(new Speak(translation.text, translation.language));
                // Returning true stops a normal click from following the long press.
                return true;
            }
            default: {
                ((ClipboardPanel) this.host).commitSink.invoke((String) this.payload);
                return true;
            }
        }
    }
}
