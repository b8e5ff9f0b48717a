/*
 * Lays out candidates as a scrolling grid. The grid has a header with two filter buttons (all, or
 * single characters only), then rows of equal-width cells, then a footer hint. bindCandidates
 * records its inputs on every call, but it rebuilds the views only when the list or the filter
 * setting changed since the last build. setFilter rebinds from those recorded inputs.
 * setSystemFont and setTextScale empty the cached list so that the next bind rebuilds. More
 * candidates are requested from the EditorEventHandler through loadMoreCandidates, which sends at
 * most one request per list size.
 */
package app.emoji;

import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.action.KeyboardState;
import app.action.LoadMoreAction;
import app.action.Params;
import app.action.Theme;
import app.bridge.ActionRunnable;
import keyboard.ClickDispatcher;
import keyboard.DelegatingAction;
import keyboard.EditorEventHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class CandidateListView extends ScrollView {
    /**
     * Holds, top to bottom, the filter header, the grid rows and the footer hint. It is cleared
     * and refilled on every rebuild, and its height drives the load-more checks.
     */
    public final LinearLayout rowContainer;
    public final Params params;
    public final EditorEventHandler onSelect;
    public final DelegatingAction onMore;
    /**
     * The list the views were last built from, compared in bindCandidates. Setting it to an empty
     * list makes the next bind rebuild.
     */
    public List candidates;
    /**
     * The latest list passed to bindCandidates. It is kept with state, theme and availableWidth so
     * that setFilter can rebind without new input.
     */
    private List boundCandidates;
    public boolean filterEnabled;
    /**
     * The filter setting at the last rebuild. When it differs from filterEnabled, the next bind
     * rebuilds even for an equal list.
     */
    public boolean filterAtBuild;
    public boolean systemFont;
    public float textScale;
    /**
     * The list size at the last load-more request. The footer shows the all-shown text only when
     * it equals the current list size.
     */
    public int lastCount;
    public TextView hintView;
    public KeyboardState state;
    public Theme theme;
    public int availableWidth;
    public int stateFlags;

    public CandidateListView(ContextWrapper contextWrapper, Params params, EditorEventHandler onSelect, DelegatingAction onMore) {
        super(contextWrapper);
        Intrinsics.checkNotNullParameter(params, "params");
        this.params = params;
        this.onSelect = onSelect;
        this.onMore = onMore;
        LinearLayout linearLayout = new LinearLayout(contextWrapper);
        linearLayout.setOrientation(1);
        this.rowContainer = linearLayout;
        this.candidates = EmptyList.INSTANCE;
        this.textScale = 1.0f;
        // -1 matches no list size, so the first load-more call always sends a request and the
        // footer starts with the swipe-up text.
        this.lastCount = -1;
        addView(linearLayout, new ViewGroup.LayoutParams(-1, -2));
    }

    public static void disableFilter(CandidateListView view) {
        view.setFilter(false);
    }

    public static void enableFilter(CandidateListView view) {
        view.setFilter(true);
    }

    public final boolean getSystemFont() {
        return this.systemFont;
    }

    public final void setSystemFont(boolean z) {
        if (this.systemFont != z) {
            this.systemFont = z;
            // Only marks the views stale; nothing on screen changes until the next bindCandidates
            // call.
            this.candidates = EmptyList.INSTANCE;
        }
    }

    public final float getTextScale() {
        return this.textScale;
    }

    public final void setTextScale(float f) {
        if (this.textScale == f) {
            return;
        }
        this.textScale = f;
        this.candidates = EmptyList.INSTANCE;
    }

    /**
     * Rebinds with the recorded inputs when both a state and a theme were bound; that rebuilds
     * because filterAtBuild now differs. Then it returns to the top, and when the filter turns on
     * it counts the single-character candidates.
     */
    private final void setFilter(boolean z) {
        if (this.filterEnabled != z) {
            this.filterEnabled = z;
            KeyboardState st = this.state;
            if (st != null) {
                List cand = this.boundCandidates;
                Theme th = this.theme;
                if (th != null) {
                    bindCandidates(st, cand, th, this.availableWidth);
                }
            }
            int i = 0;
            scrollTo(0, 0);
            if (z) {
                List list = this.candidates;
                // Too few single-character candidates loaded: ask for more.
                if (list == null || (!list.isEmpty())) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        String s = (String) it.next();
                        if (s.length() == 1 && (i = i + 1) < 0) throw new ArithmeticException("Count overflow has happened.");
                    }
                }
                // Example: turning the filter on with 25 candidates, 6 of them single characters,
                // gives 6 < 10, so more are requested; the request goes out only if the size
                // changed since the last one.
                if (i < 10) {
                    loadMoreCandidates();
                }
            }
        }
    }

    /**
     * i is the pixel width that sets the column count. Every call records its arguments even when
     * no rebuild follows, so a later setFilter uses the newest ones.
     */
    public final void bindCandidates(KeyboardState keyboardState, List list, Theme theme, int i) {
        String str;
        Intrinsics.checkNotNullParameter(keyboardState, "state");
        Intrinsics.checkNotNullParameter(list, "candidates");
        Intrinsics.checkNotNullParameter(theme, "theme");
        this.stateFlags = keyboardState.generation;
        this.state = keyboardState;
        this.boundCandidates = list;
        this.theme = theme;
        this.availableWidth = i;
        // Rebuilds only for a different list or a changed filter; otherwise only the footer text
        // below is refreshed.
        if (!list.equals(this.candidates) || this.filterEnabled != this.filterAtBuild) {
            this.candidates = list;
            this.filterAtBuild = this.filterEnabled;
            LinearLayout linearLayout = this.rowContainer;
            linearLayout.removeAllViews();
            LinearLayout linearLayout2 = new LinearLayout(getContext());
            linearLayout2.setGravity(17);
            linearLayout2.setPadding(0, ViewUtils.dpToPx(linearLayout2, 6), 0, ViewUtils.dpToPx(linearLayout2, 2));
            // The button for the active setting is drawn selected: "all" while the filter is off,
            // "single characters" while it is on.
            linearLayout2.addView(createCandidateButton(this, theme, "全部", this.filterEnabled ^ true, new SetFilterAction(this, 0)));
            TextView button = createCandidateButton(this, theme, "单字", this.filterEnabled, new SetFilterAction(this, 1));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            layoutParams.leftMargin = ViewUtils.dpToPx(this, 8);
            linearLayout2.addView(button, layoutParams);
            linearLayout.addView(linearLayout2, new LinearLayout.LayoutParams(-1, -2));
            // Indices are taken before filtering, so each cell's click handler gets the
            // candidate's position in the full list, not its place in the filtered grid.
            Iterable iterable = CollectionsKt.withIndex(list);
            ArrayList arrayList = new ArrayList();
            for (Object obj : iterable) {
                kotlin.collections.IndexedValue indexedValue = (kotlin.collections.IndexedValue) obj;
                boolean z = true;
                if (this.filterEnabled) {
                    if (((String) indexedValue.getValue()).length() != 1) {
                        z = false;
                    }
                }
                if (z) {
                    arrayList.add(obj);
                }
            }
            Params params = this.params;
            // Column count is the width divided by expandedColumnDp in pixels. For example, 1080
            // px at density 3 with 40 dp is 1080 / 120 = 9, before RangesKt.coerceIn with the min and max.
            // If expandedColumnDp rounds to 0 px, this division throws.
            int clampInt = RangesKt.coerceIn(i / ViewUtils.dpToPx(this, params.expandedColumnDp), params.expandedColumnsMin, params.expandedColumnsMax);
            // Splits the kept cells into rows of clampInt each; only the last row can be shorter.
            Iterable iterable2 = CollectionsKt.chunked(arrayList, clampInt);
            for (Object obj2 : iterable2) {
                Collection row = (List) obj2;
                LinearLayout rowLayout = new LinearLayout(getContext());
                Iterable rowItems = (List) row;

                for (Object obj3 : rowItems) {
                    kotlin.collections.IndexedValue indexedValue2 = (kotlin.collections.IndexedValue) obj3;
                    TextView tv = new TextView(getContext());
                    tv.setText((CharSequence) indexedValue2.getValue());
                    tv.setGravity(17);
                    tv.setMinimumHeight(ViewUtils.dpToPx(tv, 44));
                    tv.setTypeface(systemFont ? Typeface.DEFAULT : ViewUtils.defaultTypeface);
                    tv.setTextSize(1, params.candidateTextDp * textScale);
                    tv.setTextColor(theme.colorOf("candidateText"));
                    tv.setContentDescription((CharSequence) indexedValue2.getValue());
                    tv.setOnClickListener(new ClickHandler(this, indexedValue2, 6));
                    rowLayout.addView(tv, new LinearLayout.LayoutParams(0, -2, 1.0f));
                }
                // Pad a short last row so its cells keep the column width.
                int size = rowLayout.getChildCount();
                int start = size;
                // Example: 9 columns and 20 cells give rows of 9, 9 and 2. The last row gets 7
                // spacers of equal weight, so its two cells stay as wide as the others.
                while (start < clampInt) {
                    View spacer = new View(getContext());
                    rowLayout.addView(spacer, new LinearLayout.LayoutParams(0, 1, 1.0f));
                    start++;
                }
                linearLayout.addView(rowLayout, new LinearLayout.LayoutParams(-1, -2));
            }
            TextView hint = new TextView(getContext());
            hint.setGravity(17);
            hint.setPadding(0, ViewUtils.dpToPx(hint, 8), 0, ViewUtils.dpToPx(hint, 8));
            hint.setTextSize(1, 13.0f);
            hint.setTextColor(theme.colorOf("secondaryText"));
            this.rowContainer.addView(hint);
            this.hintView = hint;
            TextView hintView = hint;
            // Compares with lastCount: once a load request left the size unchanged, the footer
            // switches to the all-shown text.
            String text = (this.lastCount == list.size()) ? "已显示全部候选" : "上滑加载更多";
            hintView.setText(text);
        } else {
            TextView hint = this.hintView;
            if (hint != null) {
                TextView hintView = hint;
                str = (lastCount == candidates.size()) ? "已显示全部候选" : "上滑加载更多";
                hintView.setText(str);
            }
        }
    }

    /**
     * Builds one filter button; z marks it selected. A selected button gets the primary text color
     * and a keyBackground fill with 13 dp corners. An unselected one gets the secondary text color
     * and a fill of color 0, which is fully transparent. The given action is wrapped in a
     * ClickDispatcher set as the click listener.
     */
    public static final TextView createCandidateButton(CandidateListView candidateListView, Theme theme, String str, boolean z, C.a_2 function0) {
        TextView textView = new TextView(candidateListView.getContext());
        textView.setText(str);
        textView.setGravity(17);
        textView.setTextSize(1, 13.0f);
        textView.setPadding(ViewUtils.dpToPx(textView, 16), ViewUtils.dpToPx(textView, 4), ViewUtils.dpToPx(textView, 16), ViewUtils.dpToPx(textView, 4));
        textView.setTextColor(theme.colorOf(z ? "primaryText" : "secondaryText"));
        textView.setBackground(ViewUtils.createRoundedBackground(z ? theme.colorOf("keyBackground") : 0, ViewUtils.dpFloatToPx(textView, 13.0f), 0, 0));
        textView.setOnClickListener(new ClickDispatcher(2, function0));
        return textView;
    }

    /**
     * Sends LoadMoreAction at most once per list size. With 30 candidates, the first call sets
     * lastCount to 30 and sends; later calls do nothing until the list size changes, for example
     * to 60.
     */
    public final void loadMoreCandidates() {
        if (candidates.size() != lastCount) {
            lastCount = candidates.size();
            onSelect.b(LoadMoreAction.INSTANCE);
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Content does not fill the view yet.
        if (getVisibility() == View.VISIBLE && rowContainer.getHeight() <= getHeight()) {
            // Posted, so it runs after this layout pass rather than inside it.
            post(new ActionRunnable(10, this));
        }
    }

    @Override
    public final void onScrollChanged(int l, int t, int old_l, int old_t) {
        super.onScrollChanged(l, t, old_l, old_t);
        // Loads more once the visible bottom is within 40 dp of the content end. Example at
        // density 3: height 600, scroll 1000 and content height 1620 give 1600 >= 1620 - 120 =
        // 1500.
        if (getHeight() + t >= rowContainer.getHeight() - ViewUtils.dpToPx(this, 40)) {
            loadMoreCandidates();
        }
    }
}
