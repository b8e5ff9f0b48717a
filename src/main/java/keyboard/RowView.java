/*
 * Groups the three views of one gesture-hint row so GestureHintPanel can restyle them together,
 * with value-style equality over all three.
 */
package keyboard;

import android.widget.TextView;

public final class RowView {
    public final NamedIconView icon;
    public final TextView arrow;
    public final TextView text;

    public RowView(NamedIconView icon, TextView arrow, TextView text) {
        this.icon = icon;
        this.arrow = arrow;
        this.text = text;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RowView)) {
            return false;
        }
        // Views compare by their own equals, which for Android views is identity. Two RowViews are
        // therefore equal only when they hold the same three view objects.
        return this.icon.equals(((RowView)obj).icon) && this.arrow.equals(((RowView)obj).arrow) && this.text.equals(((RowView)obj).text);
    }

    @Override
    public final int hashCode() {
        return (((this.icon.hashCode() * 31) + this.arrow.hashCode()) * 31) + this.text.hashCode();
    }

    @Override
    public final String toString() {
        return "RowView(icon=" + this.icon + ", arrow=" + this.arrow + ", text=" + this.text + ")";
    }
}
