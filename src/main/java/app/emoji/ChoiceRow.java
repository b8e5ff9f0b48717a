/*
 * Builds one tappable option row for the quick panel. It shows a 15dp name above an optional 12dp
 * subtitle, vertically centred, with 16dp padding on both sides. The id is kept so that
 * QuickPanelView can mark the current choice and ChoiceClickListener can report it.
 */
package app.emoji;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import C.l_2;
import kotlin.jvm.internal.Intrinsics;

/** 二级选择行：主标题 + 副标题。 */
public final class ChoiceRow extends LinearLayout {
    public final String id;
    public final TextView nameView;
    public final TextView descView;

    public ChoiceRow(QuickPanelView panel, String id, String name, String desc, l_2 callback) {
        super(panel.getContext());
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(desc, "desc");
        this.id = id;
        TextView nameLabel = new TextView(getContext());
        nameLabel.setText(name);
        nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        this.nameView = nameLabel;

        TextView descLabel = new TextView(getContext());
        descLabel.setText(desc);
        descLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        this.descView = descLabel;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(ViewUtils.dpToPx(this, 16), 0, ViewUtils.dpToPx(this, 16), 0);
        addView(nameLabel);
        // An empty desc leaves descView unattached. It is still created because applyTheme colors
        // it on every row.
        if (desc.length() > 0) addView(descLabel);
        setClickable(true);
        // Screen readers hear only the name when there is no subtitle, and otherwise the name and
        // subtitle joined by a full-width comma.
        setContentDescription(desc.length() == 0 ? name : name + "，" + desc);
        setOnClickListener(new ChoiceClickListener(panel, callback, this));
    }
}
