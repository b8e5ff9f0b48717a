/*
 * On click, sends a PickReading built from the two stored ints to the EditorEventHandler held in
 * the target's action field.
 */
package app.emoji;

import android.view.View;

import app.action.PickReading;
import app.pinyin.AudioFocusHelper;
import keyboard.EditorEventHandler;

public final class ClickEventListener implements View.OnClickListener {
    public final AudioFocusHelper target;
    public final int eventId;
    public final int eventArg;

    public ClickEventListener(AudioFocusHelper target, int i, int i2) {
        this.target = target;
        this.eventId = i;
        this.eventArg = i2;
    }

    @Override
    public final void onClick(View view) {
        ((EditorEventHandler) this.target.action).b(new PickReading(this.eventId, this.eventArg));
    }
}
