package app.pinyin;

import android.widget.LinearLayout;
import android.widget.TextView;

import app.action.Theme;
import app.emoji.ClickEventListener;
import keyboard.EditorEventHandler;

import java.util.Arrays;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * Fills a row with the T9 reading chips: the picked readings first, then the readings to pick.
 * Tapping a reading to pick sends PickReading(index, generation) through action.
 */
public final class AudioFocusHelper {
    public final C.l_2 action;
    /**
     * What the row last showed. Null forces the next bind to rebuild the chips.
     */
    public Object cache;

    public AudioFocusHelper(EditorEventHandler action) {
        this.action = action;
    }

    /**
     * The chip factory gets the text and whether the reading is already picked. Returns true when
     * the chips were rebuilt, false when nothing changed.
     */
    public final boolean bind(LinearLayout row, List picked, List readings, int generation, Theme theme, C.p_2 chipFactory) {
        Intrinsics.checkNotNullParameter(row, "row");
        Intrinsics.checkNotNullParameter(picked, "picked");
        Intrinsics.checkNotNullParameter(readings, "readings");
        Intrinsics.checkNotNullParameter(theme, "theme");
        List drawn = Arrays.asList(picked, readings, generation, theme);
        if (drawn.equals(this.cache)) {
            return false;
        }
        this.cache = drawn;
        row.removeAllViews();
        for (Object text : picked) {
            TextView chip = (TextView) chipFactory.c(text, Boolean.TRUE);
            chip.setTextColor(theme.colorOf("selected"));
            row.addView(chip);
        }
        int index = 0;
        for (Object text : readings) {
            TextView chip = (TextView) chipFactory.c(text, Boolean.FALSE);
            chip.setTextColor(theme.colorOf("primaryText"));
            chip.setOnClickListener(new ClickEventListener(this, index, generation));
            row.addView(chip);
            index++;
        }
        return true;
    }
}
