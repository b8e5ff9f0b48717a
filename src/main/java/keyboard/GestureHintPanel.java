/*
 * Builds a full-screen overlay listing the keyboard's common gestures, with a close button at the
 * end of the list. Each row shows an icon, a direction label and a description. The constructor
 * assembles the view tree hidden. It takes row texts from the supplied gesture specs where ids
 * "01", "05", "06" and "08" are present, and uses built-in text otherwise. Colours and text sizes
 * are set only by applyTheme, which also has to run again after a theme change. The close button
 * calls onDismiss through ClickDispatcher kind 0.
 */
package keyboard;

import actions.IconRenderer;
import android.content.ContextWrapper;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.action.Params;
import app.action.Theme;
import app.bridge.LazyValue;
import app.keyboard.spec.GestureSpec;

import java.util.ArrayList;
import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;

public final class GestureHintPanel extends FrameLayout {
    public static final int INITIAL_STATE = 0;
    public final IconRenderer engine;
    public final Params params;
    /**
     * Read by each NamedIconView when it draws, so applyTheme updates these before invalidating
     * the icons.
     */
    public int primaryTextColor;
    public int secondaryTextColor;
    public final View background;
    public final LinearLayout layout;
    public final TextView title;
    public final LinearLayout rowsLayout;
    public final ScrollView scrollView;
    /**
     * RowView entries in the order the rows were added; applyTheme restyles exactly these.
     */
    public final ArrayList rows;
    public final TextView closeButton;
    public final GestureSpec wordbookGesture;
    public final GestureSpec clipboardGesture;
    public final GestureSpec backspaceGesture;
    public C.a_2 onDismiss;

    /**
     * Appends one 40dp-high horizontal row to rowsLayout: a 24dp square icon, a 36×24dp arrow
     * label, and the text taking the remaining width (width 0, weight 1). The row is also recorded
     * in rows. A row added after applyTheme keeps default colours until applyTheme runs again.
     */
    public final void addRow(final String name, String arrow, String text) {
        LinearLayout rowLayout = new LinearLayout(this.getContext());
        rowLayout.setOrientation(0);
        rowLayout.setGravity(16);
        final int iconSize = this.toPx(24);
        NamedIconView icon = new NamedIconView(name, this, this.getContext());
        ((View)icon).setWillNotDraw(false);
        TextView arrowView = new TextView(this.getContext());
        arrowView.setGravity(17);
        arrowView.setText(arrow);
        TextView textView = new TextView(this.getContext());
        textView.setText(text);
        textView.setGravity(16);
        rowLayout.addView(((View)icon), new LinearLayout.LayoutParams(iconSize, iconSize));
        rowLayout.addView(arrowView, new LinearLayout.LayoutParams(this.toPx(36), this.toPx(24)));
        rowLayout.addView(textView, new LinearLayout.LayoutParams(0, -2, 1f));
        this.rowsLayout.addView(rowLayout, new LinearLayout.LayoutParams(-1, this.toPx(40)));
        this.rows.add(new RowView(icon, arrowView, textView));
    }

    /**
     * Truncates dp times the display density toward zero: at density 2.75, 24dp becomes 66px and
     * 1dp becomes 2px.
     */
    public final int toPx(int dp) {
        return (int)((float)dp * this.getResources().getDisplayMetrics().density);
    }

    /**
     * Applies theme colours and Params sizes to the backdrop, the panel, the title, each recorded
     * row and the close button.
     */
    public final void applyTheme(Theme theme) {
        Intrinsics.checkNotNullParameter(theme, "theme");
        this.primaryTextColor = theme.colorOf("primaryText");
        this.secondaryTextColor = theme.colorOf("secondaryText");
        this.background.setBackgroundColor(theme.colorOf("keyboardBackground"));
        this.background.setAlpha(this.params.adjustOverlayOpacity);
        GradientDrawable panelBg = new GradientDrawable();
        panelBg.setColor(theme.colorOf("keyBackground"));
        panelBg.setCornerRadius(this.getResources().getDisplayMetrics().density * this.params.panelCornerDp);
        // The stroke dp is truncated to an int before conversion, and the width is clamped to at
        // least 1px. For example, an iconStrokeDp of 0.5 becomes 0dp, then 0px, then 1px.
        int strokePx = this.toPx((int)this.params.iconStrokeDp);
        panelBg.setStroke(strokePx < 1 ? 1 : strokePx, theme.colorOf("separator"));
        this.layout.setBackground(panelBg);
        this.title.setTextColor(this.primaryTextColor);
        this.title.setTextSize(this.params.functionKeySp);
        Iterator iterator = this.rows.iterator();
        while (iterator.hasNext()) {
            RowView row = (RowView) iterator.next();
            // Icons repaint on the next frame using the colours stored above.
            row.icon.invalidate();
            row.arrow.setTextColor(this.secondaryTextColor);
            row.arrow.setTextSize(this.params.hintTextDp);
            row.text.setTextColor(this.primaryTextColor);
            row.text.setTextSize(this.params.hintTextDp);
        }

        TextView closeButton = this.closeButton;
        // The close button inverts the palette: keyBackground text on a primaryText fill.
        closeButton.setTextColor(theme.colorOf("keyBackground"));
        GradientDrawable closeBg = new GradientDrawable();
        closeBg.setColor(theme.colorOf("primaryText"));
        closeBg.setCornerRadius(this.params.panelCornerDp * this.getResources().getDisplayMetrics().density);
        closeButton.setBackground(closeBg);
        closeButton.setTextSize(this.params.functionKeySp);
    }

    public final C.a_2 getOnDismiss() {
        return this.onDismiss;
    }

    /**
     * checkNotNullParameter rejects null, so there is always a handler to call.
     */
    public final void setOnDismiss(C.a_2 onDismiss) {
        Intrinsics.checkNotNullParameter(onDismiss, "<set-?>");
        this.onDismiss = onDismiss;
    }

    public GestureHintPanel(ContextWrapper context, IconRenderer engine, ArrayList gestures, Params params) {
        super(context);
        Intrinsics.checkNotNullParameter(gestures, "gestures");
        Intrinsics.checkNotNullParameter(params, "params");
        this.engine = engine;
        this.params = params;
        // Default dismiss handler, used until setOnDismiss replaces it.
        this.onDismiss = new LazyValue(1);
        this.background = new View(context);
        LinearLayout panelLayout = new LinearLayout(context);
        panelLayout.setOrientation(1);
        panelLayout.setGravity(1);
        this.layout = panelLayout;
        TextView titleView = new TextView(context);
        titleView.setGravity(17);
        titleView.setText("键盘常用手势");
        titleView.setMinHeight(this.toPx(48));
        this.title = titleView;
        LinearLayout rowsView = new LinearLayout(context);
        rowsView.setOrientation(1);
        rowsView.setGravity(1);
        this.rowsLayout = rowsView;
        ScrollView scroll = new ScrollView(context);
        // Fill viewport lets the rows stretch to the scroll view's height when they are shorter
        // than it.
        scroll.setFillViewport(true);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.addView(rowsView, new FrameLayout.LayoutParams(-1, -2));
        this.scrollView = scroll;
        this.rows = new ArrayList();
        TextView closeView = new TextView(context);
        closeView.setGravity(17);
        closeView.setText("我知道了");
        // Kind 0 reads this.onDismiss at click time, so a handler set later is still the one used.
        closeView.setOnClickListener(new ClickDispatcher(0, this));
        this.closeButton = closeView;

        // Configured gestures, when present, supply the row descriptions.
        GestureSpec wordbook = null;
        // Each lookup keeps the first spec with the given id, or null if none has it. Every
        // element must be a GestureSpec, or the cast throws.
        for (Object item : gestures) {
            if (((GestureSpec) item).id.equals("01")) {
                wordbook = (GestureSpec) item;
                break;
            }
        }
        this.wordbookGesture = wordbook;

        GestureSpec clipboard = null;
        for (Object item : gestures) {
            if (((GestureSpec) item).id.equals("05")) {
                clipboard = (GestureSpec) item;
                break;
            }
        }
        this.clipboardGesture = clipboard;

        GestureSpec backspace = null;
        for (Object item : gestures) {
            if (((GestureSpec) item).id.equals("06")) {
                backspace = (GestureSpec) item;
                break;
            }
        }
        this.backspaceGesture = backspace;

        // The translate spec is used only for its row text below and is not kept as a field.
        GestureSpec translateGesture = null;
        for (Object item : gestures) {
            if (((GestureSpec) item).id.equals("08")) {
                translateGesture = (GestureSpec) item;
                break;
            }
        }

        // Starts gone (8) and clickable. While shown, it takes clicks instead of letting them
        // reach the views beneath.
        this.setVisibility(8);
        this.setClickable(true);
        this.addView(this.background, new FrameLayout.LayoutParams(-1, -1));
        // The panel fills the overlay minus 12dp margins on every side; 17 is Gravity.CENTER.
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(-1, -1, 17);
        panelParams.setMargins(this.toPx(12), this.toPx(12), this.toPx(12), this.toPx(12));
        this.addView(this.layout, panelParams);
        int pad = this.toPx(16);
        int gap = this.toPx(12);
        this.layout.setPadding(pad, pad, pad, pad);
        FrameLayout titleBox = new FrameLayout(context);
        this.layout.addView(titleBox, new LinearLayout.LayoutParams(-1, -2));
        titleBox.addView(this.title, new FrameLayout.LayoutParams(-1, -2, 17));
        // Height 0 with weight 1 gives the scroll view all the vertical space left under the
        // title.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, 0, 1f);
        scrollParams.topMargin = this.toPx(12);
        this.layout.addView(this.scrollView, scrollParams);
        this.addRow("shift", "↑", "字母键上划，输入键上英文/数字");
        GestureSpec wordbookSpec = this.wordbookGesture;
        this.addRow("wordbook", "长按", wordbookSpec != null ? wordbookSpec.title : "长按候选词，打开词卡");
        this.addRow("translate", "→", translateGesture != null ? translateGesture.title : "空格快速右划，整句翻译");
        GestureSpec clipboardSpec = this.clipboardGesture;
        this.addRow("clipboard", "←", clipboardSpec != null ? clipboardSpec.title : "空格快速左划，打开剪贴板");
        GestureSpec backspaceSpec = this.backspaceGesture;
        // With a configured spec, the backspace row shows the spec's title followed by a fixed
        // suffix; otherwise it shows the built-in text.
        this.addRow("backspace", "↔",
                backspaceSpec != null ? backspaceSpec.title.concat("；往回滑找回") : "按住退格左右滑，滑多远删多少");
        this.addRow("emoji", "点/↑", "点击进数字页，上滑／长按开表情");
        this.closeButton.setMinWidth(this.toPx(64));
        this.closeButton.setPadding(gap, this.toPx(4), gap, this.toPx(4));
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(-2, this.toPx(48));
        closeParams.topMargin = this.toPx(12);
        closeParams.gravity = 1;
        // The close button goes inside rowsLayout, so it scrolls with the rows instead of staying
        // pinned.
        this.rowsLayout.addView(this.closeButton, closeParams);
    }
}
