/*
 * Value object holding what ClipboardPanel.refresh last drew: page id, item list, history flag and
 * theme. refresh compares a fresh instance with the stored one to decide whether to rebuild.
 */
package app.emoji;

import app.action.Theme;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class DrawnState {
    public final String page;
    public final List items;
    public final boolean historyOn;
    public final Theme theme;

    public DrawnState(String page, List items, boolean historyOn, Theme theme) {
        // page, items and theme must be non-null, because checkNotNullParameter throws on null;
        // this lets hashCode call their methods without checks.
        Intrinsics.checkNotNullParameter(page, "page");
        Intrinsics.checkNotNullParameter(items, "items");
        Intrinsics.checkNotNullParameter(theme, "theme");
        this.page = page;
        this.items = items;
        this.historyOn = historyOn;
        this.theme = theme;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DrawnState)) {
            return false;
        }
        DrawnState that = (DrawnState) other;
        if (!Intrinsics.areEqual(this.page, that.page)) {
            return false;
        }
        // Items are compared with List.equals, so two distinct lists holding equal elements in the
        // same order match; theme uses its own equals.
        if (!Intrinsics.areEqual(this.items, that.items)) {
            return false;
        }
        if (this.historyOn != that.historyOn) {
            return false;
        }
        if (!Intrinsics.areEqual(this.theme, that.theme)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields with the usual multiplier of 31, in the same order as equals, so
        // equal instances get equal hashes.
        int result = this.page.hashCode();
        result = 31 * result + this.items.hashCode();
        result = 31 * result + (Boolean.hashCode(this.historyOn));
        result = 31 * result + this.theme.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        String page = this.page;
        List items = this.items;
        boolean historyOn = this.historyOn;
        Theme theme = this.theme;
        // The output reads like Drawn(page=clipboard, items=[...], historyOn=true, theme=...).
        StringBuilder sb = new StringBuilder("Drawn(page=");
        sb.append(page);
        sb.append(", items=");
        sb.append(items);
        sb.append(", historyOn=");
        sb.append(historyOn);
        sb.append(", theme=");
        sb.append(theme);
        sb.append(")");
        return sb.toString();
    }
}
