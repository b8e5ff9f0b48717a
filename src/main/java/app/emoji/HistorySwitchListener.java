/*
 * Forwards user changes of the clipboard history switch to ClipboardPanel.historyToggle.
 */
package app.emoji;

import android.widget.CompoundButton;
import kotlin.jvm.internal.Intrinsics;

public final class HistorySwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final ClipboardPanel panel;

    public HistorySwitchListener(ClipboardPanel panel) {
        this.panel = panel;
    }

    @Override
    final public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        Intrinsics.checkNotNullParameter(buttonView, "<unused var>");
        ClipboardPanel panel = this.panel;
        // Ignore changes made while the panel itself updates the switch.
        if (!panel.suppressSwitch) {
            // Sends the checked state boxed as a Boolean; this listener leaves panel.historyOn as
            // it was.
            panel.historyToggle.b(Boolean.valueOf(checked));
        }
    }
}
