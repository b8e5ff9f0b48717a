/*
 * Builds a panel with two pages, saved phrases and clipboard items, each shown as rows that commit
 * their text on tap and uncover action buttons on a left swipe. The constructor lays out a header
 * with the two tabs, a history label and switch, and a close button above a scrolling list;
 * refresh then draws the list for the current mode from phrases or clipboardItems. refresh keeps a
 * DrawnState of what it last drew and does nothing while that is unchanged, and lastState is
 * dropped whenever the panel stops being visible. The row listeners share revealedView, the one
 * row currently swiped open.
 */
package app.emoji;

import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import app.action.Theme;
import app.bridge.ImeCallback;
import keyboard.DelegatingAction;
import keyboard.EditorEventHandler;
import keyboard.PostingCallback;

import java.util.List;
import kotlin.collections.ArraysKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ClipboardPanel extends FrameLayout {
    public final EditorEventHandler actions;
    public final PostingCallback historyToggle;
    public final PostingCallback deleteClipSink;
    public final EditorEventHandler commitSink;
    public final PostingCallback deletePhraseSink;
    public final PostingCallback pickSink;
    public final C.a_2 clearSink;
    public final DelegatingAction resetSink;
    public final LinearLayout contentLayout;
    public final TextView phrasesTab;
    public final TextView clipboardTab;
    public final TextView historyLabel;
    public final Switch historySwitch;
    public final TextView closeButton;
    public final LinearLayout listLayout;
    /**
     * Mirrors the clipboard history setting; it decides whether clipboard rows get a delete button
     * and is part of DrawnState.
     */
    public boolean historyOn;
    /**
     * True only while refresh sets the switch, so HistorySwitchListener does not report that
     * change back through historyToggle.
     */
    public boolean suppressSwitch;
    /**
     * Page id compared with "clipboard" in refresh; any other value draws the phrases page.
     */
    public String mode;
    public List phrases;
    public List clipboardItems;
    public Theme theme;
    /**
     * Row text view that is currently swiped open, or null; only one is kept, and touching another
     * row closes it first.
     */
    public View revealedView;
    /**
     * What refresh last drew; null forces the next refresh to rebuild.
     */
    public DrawnState lastState;

    public ClipboardPanel(ContextWrapper context, EditorEventHandler actions, PostingCallback historyToggle, PostingCallback deleteClipSink, EditorEventHandler commitSink, PostingCallback deletePhraseSink, PostingCallback pickSink, C.a_2 clearSink, DelegatingAction resetSink) {
        super(context);
        this.actions = actions;
        this.historyToggle = historyToggle;
        this.deleteClipSink = deleteClipSink;
        this.commitSink = commitSink;
        this.deletePhraseSink = deletePhraseSink;
        this.pickSink = pickSink;
        this.clearSink = clearSink;
        this.resetSink = resetSink;
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(1);
        this.contentLayout = contentLayout;
        this.phrasesTab = createTabView("常用语", "phrases");
        this.clipboardTab = createTabView("剪贴板", "clipboard");
        TextView historyLabel = new TextView(context);
        historyLabel.setText("历史");
        historyLabel.setTextSize(1, 12.0F);
        this.historyLabel = historyLabel;
        Switch historySwitch = new Switch(context);
        historySwitch.setContentDescription("剪贴板历史开关");
        historySwitch.setOnCheckedChangeListener(new HistorySwitchListener(this));
        this.historySwitch = historySwitch;
        TextView closeButton = new TextView(context);
        closeButton.setText("×");
        closeButton.setGravity(17);
        closeButton.setTextSize(1, 22.0F);
        closeButton.setContentDescription("关闭剪贴板");
        closeButton.setOnClickListener(new PanelButtonListener(this, 0));
        this.closeButton = closeButton;
        LinearLayout listLayout = new LinearLayout(context);
        listLayout.setOrientation(1);
        listLayout.setPadding(ViewUtils.dpToPx(listLayout, 16), ViewUtils.dpToPx(listLayout, 2), ViewUtils.dpToPx(listLayout, 16), ViewUtils.dpToPx(listLayout, 16));
        this.listLayout = listLayout;
        setBackgroundColor(Color.argb(72, 0, 0, 0));
        // Taps on the panel's own area outside the content dispatch ShowKeyboardAction; the
        // content layout is made clickable so taps inside it are consumed there and do not reach
        // this listener.
        setOnClickListener(new PanelButtonListener(this, 1));
        contentLayout.setClickable(true);
        setContentDescription("剪贴板面板");
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(0);
        header.setGravity(16);
        header.setPadding(ViewUtils.dpToPx(header, 12), 0, ViewUtils.dpToPx(header, 4), 0);
        header.addView(this.phrasesTab, new LinearLayout.LayoutParams(-2, -1));
        header.addView(this.clipboardTab, new LinearLayout.LayoutParams(-2, -1));
        // A weighted empty view fills the spare width, pushing the history label, switch and close
        // button to the far side of the header.
        header.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1.0F));
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, -2);
        labelParams.rightMargin = ViewUtils.dpToPx(this, 4);
        header.addView(this.historyLabel, labelParams);
        LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(-2, -2);
        switchParams.rightMargin = ViewUtils.dpToPx(this, 4);
        header.addView(this.historySwitch, switchParams);
        header.addView(this.closeButton, new LinearLayout.LayoutParams(ViewUtils.dpToPx(this, 44), ViewUtils.dpToPx(this, 44)));
        contentLayout.addView(header, new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(this, 48)));
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(listLayout, new ViewGroup.LayoutParams(-1, -2));
        // Zero height with weight 1 lets the scroll view take all the height left under the 48dp
        // header.
        contentLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        addView(contentLayout, new FrameLayout.LayoutParams(-1, -1));
        // The panel starts on the clipboard page, with both lists empty until they are assigned.
        this.mode = "clipboard";
        clipboardItems = EmptyList.INSTANCE;
        this.phrases = EmptyList.INSTANCE;
    }

    // Adds one action button behind an item and grows the total width revealed by swiping.
    public static final void addActionButton(
            LinearLayout linearLayout,
            ClipboardPanel clipboardPanel,
            Ref.IntRef intRef,
            String label,
            int widthDp,
            int backgroundColor,
            int textColor,
            C.l_2 function
    ) {
        TextView textView = new TextView(clipboardPanel.getContext());
        textView.setText(label);
        textView.setGravity(17);
        textView.setTextSize(1, 13.0F);
        textView.setTextColor(textColor);
        textView.setContentDescription(label);
        textView.setBackground(ViewUtils.createRoundedBackground(backgroundColor, ViewUtils.dpFloatToPx(textView, 12.0F), 0, 0));
        textView.setOnClickListener(new ClickHandler(function, textView, 4));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(clipboardPanel, widthDp), -1);
        layoutParams.leftMargin = ViewUtils.dpToPx(clipboardPanel, 8);
        linearLayout.addView(textView, layoutParams);
        // Each button adds its own width plus its 8dp left margin to intRef; for example, 88 + 8
        // gives 96dp, converted to px.
        int previousWidth = intRef.element;
        intRef.element = ViewUtils.dpToPx(clipboardPanel, widthDp + 8) + previousWidth;
    }

    /**
     * Animates the open row back to no offset over 120 ms and clears revealedView; with no row
     * open, it only sets the field to null again.
     */
    public final void dismissReveal() {
        View view = this.revealedView;
        if (view != null) {
            ViewPropertyAnimator animatePropertyAnimator = view.animate();
            if (animatePropertyAnimator != null) {
                ViewPropertyAnimator translated = animatePropertyAnimator.translationX(0.0f);
                if (translated != null) {
                    ViewPropertyAnimator duration = translated.setDuration(120L);
                    if (duration != null) {
                        duration.start();
                    }
                }
            }
        }
        this.revealedView = null;
    }

    /**
     * Builds one header tab; its click goes to a ClickHandler that holds this panel and the page
     * id.
     */
    public final TextView createTabView(String label, String page) {
        TextView textView = new TextView(getContext());
        textView.setText(label);
        textView.setGravity(17);
        textView.setTextSize(1, 15.0F);
        textView.setPadding(ViewUtils.dpToPx(textView, 8), 0, ViewUtils.dpToPx(textView, 8), 0);
        textView.setContentDescription(label);
        textView.setOnClickListener(new ClickHandler(this, page, 3));
        return textView;
    }

    /**
     * Does nothing until theme is set. Otherwise it compares a new DrawnState with lastState, and
     * only when they differ does it restyle the header and throw away and rebuild every row.
     */
    public final void refresh() {
        Theme theme = this.theme;
        if (theme != null) {
            boolean isClipboard = Intrinsics.areEqual(this.mode, "clipboard");
            List items = isClipboard ? this.clipboardItems : this.phrases;
            // Items are compared by list contents, so a new list with the same strings in the same
            // order still counts as unchanged.
            DrawnState drawnState = new DrawnState(this.mode, items, this.historyOn, theme);
            // Skip rebuilding when nothing visible has changed.
            if (!drawnState.equals(this.lastState)) {
                this.lastState = drawnState;
                TextView textView = this.historyLabel;
                int switchVisibility = 8;
                textView.setVisibility(isClipboard ? 0 : 8);
                Switch historySwitch = this.historySwitch;
                if (isClipboard) {
                    switchVisibility = 0;
                }
                historySwitch.setVisibility(switchVisibility);
                int accent = theme.colorOf("selected");
                int[][] states = {{16842912}, new int[0]};
                textView.setTextColor(theme.colorOf("secondaryText"));
                historySwitch.setThumbTintList(new ColorStateList(states, new int[]{accent, theme.colorOf("secondaryText")}));
                historySwitch.setTrackTintList(new ColorStateList(states, new int[]{theme.colorWithOpacity("selected", 0.5f), theme.colorWithOpacity("secondaryText", 0.5f)}));
                this.suppressSwitch = true;
                historySwitch.setChecked(this.historyOn);
                this.suppressSwitch = false;
                this.contentLayout.setBackgroundColor(theme.colorOf("keyboardBackground"));
                // The phrases tab is selected on the phrases page and the clipboard tab on the
                // clipboard page; the selected tab gets primaryText color and the other gets
                // secondaryText.
                for (kotlin.Pair tabState : (List<kotlin.Pair>) ArraysKt.asList(new kotlin.Pair[]{new kotlin.Pair(this.phrasesTab, Boolean.valueOf(!isClipboard)), new kotlin.Pair(this.clipboardTab, Boolean.valueOf(isClipboard))})) {
                    TextView tabView = (TextView) tabState.getFirst();
                    boolean isSelected = ((Boolean) tabState.getSecond()).booleanValue();
                    tabView.setSelected(isSelected);
                    tabView.setTextColor(theme.colorOf(isSelected ? "primaryText" : "secondaryText"));
                    tabView.setTypeface(null, isSelected ? 1 : 0);
                }
                this.closeButton.setTextColor(theme.colorOf("secondaryText"));
                // The rows are about to be removed, so the reference to an open row is dropped
                // without animating it.
                this.revealedView = null;
                LinearLayout listLayout = this.listLayout;
                listLayout.removeAllViews();
                // An empty list shows a single hint whose text depends on the page, and the loop
                // below then adds no rows.
                if (items.isEmpty()) {
                    TextView emptyView = new TextView(getContext());
                    emptyView.setText(isClipboard ? "最近复制的内容会出现在这里" : "还没有常用语\n剪贴板里左滑一条可以存为常用语，也可以在 App 的“设置 › 输入 › 常用语”里添加");
                    emptyView.setGravity(17);
                    emptyView.setTextSize(1, 13.0F);
                    emptyView.setLineSpacing(0.0F, 1.3f);
                    emptyView.setTextColor(theme.colorOf("secondaryText"));
                    emptyView.setPadding(ViewUtils.dpToPx(emptyView, 4), ViewUtils.dpToPx(emptyView, 48), ViewUtils.dpToPx(emptyView, 4), ViewUtils.dpToPx(emptyView, 12));
                    listLayout.addView(emptyView, new LinearLayout.LayoutParams(-1, -2));
                }
                for (final String str : (List<String>) items) {
                    FrameLayout frameLayout = new FrameLayout(getContext());
                    LinearLayout linearLayout = new LinearLayout(getContext());
                    linearLayout.setOrientation(0);
                    Ref.IntRef intRef = new Ref.IntRef();
                    // Clipboard rows always get the save-as-phrase button through ImeCallback; a
                    // delete button follows on the phrases page, or on the clipboard page only
                    // while historyOn is true.
                    if (isClipboard) {
                        addActionButton(linearLayout, this, intRef, "存为常用语", 88, theme.colorOf("functionKeyBackground"), theme.colorOf("primaryText"), new ImeCallback(this, str, 14));
                    }
                    if (!isClipboard || this.historyOn) {
                        addActionButton(linearLayout, this, intRef, "删除", 64, -2079682, -1, new ClipActionCallback(this, isClipboard, str));
                    }
                    // The button row goes into the frame first and the item text after it, so the
                    // text draws on top and hides the buttons until it is moved left.
                    frameLayout.addView(linearLayout, new FrameLayout.LayoutParams(-2, -1, 8388613));
                    TextView itemView = new TextView(getContext());
                    itemView.setText(str);
                    itemView.setMaxLines(4);
                    itemView.setEllipsize(TextUtils.TruncateAt.END);
                    itemView.setTextSize(1, 14.0F);
                    itemView.setTextColor(theme.colorOf("primaryText"));
                    itemView.setContentDescription(isClipboard ? "剪贴板内容" : "常用语");
                    itemView.setPadding(ViewUtils.dpToPx(itemView, 14), ViewUtils.dpToPx(itemView, 12), ViewUtils.dpToPx(itemView, 14), ViewUtils.dpToPx(itemView, 12));
                    itemView.setBackground(ViewUtils.createRoundedBackground(theme.colorOf("keyBackground"), ViewUtils.dpFloatToPx(itemView, 12.0F), theme.colorOf("separator"), ViewUtils.dpToPx(itemView, 1)));
                    itemView.setOnClickListener(new ClipItemClickListener(this, isClipboard, str));
                    itemView.setOnLongClickListener(new LongClickHandler(this, str, 1));
                    int actionWidth = intRef.element;
                    // Every row gets at least one button, so each row gets the swipe listener; its
                    // distance is the summed button width, about 168, 96 or 72 dp for clipboard
                    // with history, clipboard without history, and phrases.
                    if (actionWidth > 0) {
                        itemView.setOnTouchListener(new SwipeRevealTouchListener(this, actionWidth));
                    }
                    frameLayout.addView(itemView, new FrameLayout.LayoutParams(-1, -2));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams.topMargin = ViewUtils.dpToPx(this, 8);
                    listLayout.addView(frameLayout, layoutParams);
                }
            }
        }
    }

    @Override
    public final void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Dropping lastState when the panel is hidden makes the next refresh rebuild everything
        // even if the data is unchanged, which also closes any swiped row.
        if (!isVisible) {
            this.lastState = null;
        }
    }
}
