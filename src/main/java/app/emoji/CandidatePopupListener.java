/*
 * Opens a horizontal row of emoji variants above a long-pressed candidate, added as a child of the
 * host's pagerFrame. The row holds the bare prefix followed by the prefix joined with each entry
 * of EmojiPickerView.SKIN_TONES, and each cell gets a CandidateClickListener of kind 1. Before
 * building it, the listener stores the prefix in host.searchQuery and the anchor in
 * host.popupLabel.
 */
package app.emoji;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.action.Theme;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

public final class CandidatePopupListener implements View.OnLongClickListener {
    public final EmojiPickerView host;
    public final String prefix;
    public final TextView anchor;

    public CandidatePopupListener(EmojiPickerView host, String prefix, TextView anchor) {
        this.host = host;
        this.prefix = prefix;
        this.anchor = anchor;
    }

    @Override
    final public boolean onLongClick(View v) {
        String variantPrefix = prefix;
        EmojiPickerView host = this.host;
        List toneTokens = EmojiPickerView.SKIN_TONES;
        Object bareTone = toneTokens.get(0);
        // If the host does not support the prefix joined with the first tone entry, returning
        // false leaves the long press unconsumed and no popup is shown.
        if (!host.supportsEmoji(variantPrefix + bareTone)) {
            return false;
        }
        // Any earlier popup is cleared before the theme check, so with no theme the press is still
        // consumed but nothing is shown.
        host.clearPopup();
        Theme theme = host.colors;
        if (theme == null) {
            return true;
        }
        host.searchQuery = variantPrefix;
        TextView anchor = this.anchor;
        host.popupLabel = anchor;
        ViewParent parent = anchor.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        LinearLayout linearLayout = new LinearLayout(host.getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackground(ViewUtils.createRoundedBackground(theme.colorOf("candidateBarBackground"), ViewUtils.dpFloatToPx(linearLayout, 12.0F), theme.colorOf("separator"), ViewUtils.dpToPx(linearLayout, 1)));
        linearLayout.setElevation(ViewUtils.dpFloatToPx(linearLayout, 6.0F));

        // The bare emoji followed by one variant per skin tone.
        List baseOnly = CollectionsKt.listOf(variantPrefix);
        ArrayList toneVariants = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(toneTokens, 10));
        Iterator iterator = toneTokens.iterator();
        while (iterator.hasNext()) {
            toneVariants.add(variantPrefix + (String) iterator.next());
        }
        // With SKIN_TONES holding n entries, the popup has n + 1 cells, with the bare prefix
        // first.
        List candidates = CollectionsKt.plus(baseOnly, toneVariants);

        for (String candidateValue : (List<String>) candidates) {
            TextView textView = new TextView(host.getContext());
            textView.setText(candidateValue);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(1, 24.0F);
            textView.setContentDescription(candidateValue);
            textView.setOnClickListener(new CandidateClickListener(host, candidateValue, 1));
            linearLayout.addView(textView, new LinearLayout.LayoutParams(ViewUtils.dpToPx(host, 40), ViewUtils.dpToPx(host, 46)));
        }
        Rect rect = new Rect(0, 0, 0, 0);
        SwipeFrameLayout frameLayout = host.pagerFrame;
        // Offsetting an all-zero rect turns it into the anchor's top-left corner in the frame's
        // coordinates.
        frameLayout.offsetDescendantRectToMyCoords(anchor, rect);
        int popupWidth = ViewUtils.dpToPx(host, 40) * 6;
        // Center the popup above the anchor while keeping it inside the frame.
        int clampedX = RangesKt.coerceIn(rect.left + anchor.getWidth() / 2 - popupWidth / 2, ViewUtils.dpToPx(host, 4), frameLayout.getWidth() - popupWidth - ViewUtils.dpToPx(host, 4) < ViewUtils.dpToPx(host, 4) ? ViewUtils.dpToPx(host, 4) : frameLayout.getWidth() - popupWidth - ViewUtils.dpToPx(host, 4));
        // Puts the 46dp-tall popup with a 6dp gap above the anchor, but the top margin never goes
        // under 4dp; at one px per dp, an anchor top of 30 gives 30 - 52 = -22, so 4 is used.
        int clampedY = rect.top - ViewUtils.dpToPx(host, 46) - ViewUtils.dpToPx(host, 6) < ViewUtils.dpToPx(host, 4) ? ViewUtils.dpToPx(host, 4) : rect.top - ViewUtils.dpToPx(host, 46) - ViewUtils.dpToPx(host, 6);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(popupWidth, ViewUtils.dpToPx(host, 46));
        layoutParams.leftMargin = clampedX;
        layoutParams.topMargin = clampedY;
        frameLayout.addView(linearLayout, layoutParams);
        host.popupLayout = linearLayout;
        return true;
    }
}
