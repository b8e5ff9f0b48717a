/*
 * Builds and themes the full-screen panel that adjusts keyboard height and bottom offset. The
 * constructor assembles the view tree once: a background view filling the whole frame, then a
 * centred vertical card with a title, two drag handles and a row of two buttons. The panel starts
 * hidden and intercepts touches. Each handle's listeners call back into this view through its
 * public callback fields. Colours, sizes and handle labels are applied only by bind, which must
 * run again whenever the draft, theme or save state changes.
 */
package keyboard;

import android.content.ContextWrapper;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.action.Params;
import app.action.Theme;
import app.bridge.LazyValue;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

/**
 * The keyboard height and bottom offset adjustment panel. Each value has a handle that is dragged
 * up or down (or stepped through accessibility scroll actions); reset and done buttons run the
 * secondary and primary actions. It covers the keyboard and takes its touches.
 */
public final class AssetSource extends FrameLayout {
    public static final int COUNT = 0;
    public final Params params;
    /** Given the dragged value, returns the Function1 that takes the drag distance in px. */
    public C.l_2 onDragStart;
    public C.a_2 onDragEnd;
    /** Moves the given value by a number of steps. */
    public Function2 step;
    public C.a_2 primaryAction;
    public C.a_2 secondaryAction;
    public final View background;
    public final LinearLayout layout;
    public final TextView title;
    public final TextView heightHandle;
    public final TextView offsetHandle;
    public final TextView resetButton;
    public final TextView confirmButton;

    public AssetSource(ContextWrapper context, Params params) {
        super(context);
        this.params = params;
        // onDragStart and step stay null until assigned from outside, while the three actions
        // start with a LazyValue(2) placeholder.
        this.onDragStart = null;
        this.onDragEnd = new LazyValue(2);
        this.primaryAction = new LazyValue(2);
        this.secondaryAction = new LazyValue(2);
        this.background = new View(context);
        LinearLayout panelLayout = new LinearLayout(context);
        // Orientation 1 is vertical and gravity 1 is horizontal centring, so every row of the card
        // sits centred.
        panelLayout.setOrientation(1);
        panelLayout.setGravity(1);
        this.layout = panelLayout;
        TextView titleView = new TextView(context);
        titleView.setGravity(17);
        titleView.setText("调节键盘");
        this.title = titleView;
        // getContext() is already available here because super(context) has run, and createHandle
        // relies on it.
        this.heightHandle = createHandle(KeyAction.HEIGHT);
        this.offsetHandle = createHandle(KeyAction.BOTTOM_OFFSET);
        TextView reset = new TextView(context);
        reset.setGravity(17);
        reset.setText("恢复默认");
        // Kind 1 runs the secondary action.
        reset.setOnClickListener(new ActionClickListener(this, 1));
        this.resetButton = reset;
        TextView confirm = new TextView(context);
        confirm.setGravity(17);
        confirm.setText("完成");
        // Kind 0 is the confirm path, the counterpart of kind 1 used by the reset button.
        confirm.setOnClickListener(new ActionClickListener(this, 0));
        this.confirmButton = confirm;

        // 8 is View.GONE. Being clickable keeps touches from reaching the keys underneath.
        this.setVisibility(8);
        this.setClickable(true);
        // The background is added first and is MATCH_PARENT both ways, so it dims the whole
        // keyboard and lies beneath the card.
        this.addView(this.background, new FrameLayout.LayoutParams(-1, -1));
        // The card is full width and wraps its content in height; gravity 17 centres it vertically
        // within the frame.
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(-1, -2, 17);
        panelParams.setMargins(this.toPx(12), this.toPx(12), this.toPx(12), this.toPx(12));
        this.addView(panelLayout, panelParams);
        int pad = this.toPx(16);
        panelLayout.setPadding(pad, pad, pad, pad);
        panelLayout.addView(titleView, new LinearLayout.LayoutParams(-1, this.toPx(40)));
        LinearLayout.LayoutParams handleParams = new LinearLayout.LayoutParams(-1, this.toPx(48));
        handleParams.topMargin = this.toPx(8);
        panelLayout.addView(this.heightHandle, handleParams);
        LinearLayout.LayoutParams offsetParams = new LinearLayout.LayoutParams(-1, this.toPx(48));
        offsetParams.topMargin = this.toPx(8);
        panelLayout.addView(this.offsetHandle, offsetParams);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(0);
        // With zero width and weight 1 each, the two buttons split the row equally, and their 6 dp
        // inner margins leave a 12 dp gap between them.
        LinearLayout.LayoutParams resetParams = new LinearLayout.LayoutParams(0, this.toPx(44), 1f);
        resetParams.rightMargin = this.toPx(6);
        buttons.addView(reset, resetParams);
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(0, this.toPx(44), 1f);
        confirmParams.leftMargin = this.toPx(6);
        buttons.addView(confirm, confirmParams);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(-1, -2);
        buttonsParams.topMargin = this.toPx(12);
        panelLayout.addView(buttons, buttonsParams);
    }

    /** A handle for one value: dragged vertically, stepped by accessibility scroll actions. */
    public final TextView createHandle(KeyAction target) {
        TextView handle = new TextView(this.getContext());
        handle.setGravity(17);
        Ref.IntRef pointer = new Ref.IntRef();
        // -1 means no pointer is being tracked.
        pointer.element = -1;
        handle.setOnTouchListener(new DragTouchListener(pointer, new Ref.FloatRef(), new Ref.ObjectRef(), this, target, handle));
        handle.setAccessibilityDelegate(new ScrollAccessibilityDelegate(this, target));
        return handle;
    }

    public final int toPx(int dp) {
        // The cast truncates toward zero: at density 2.75, 12 dp becomes 33 px, but at density
        // 0.75, 1 dp becomes 0 px.
        return (int) ((float) dp * this.getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the draft's values. pending marks a save that failed, so done retries it; atDefault
     * turns the reset button off.
     */
    public final void bind(KeyAccessibilityProvider draft, Theme theme, boolean pending, boolean atDefault) {
        float density = this.getResources().getDisplayMetrics().density;
        int primary = theme.colorOf("primaryText");
        int separator = theme.colorOf("separator");
        this.background.setBackgroundColor(theme.colorOf("keyboardBackground"));
        // Only the background view takes the configured opacity, so the card above it stays fully
        // opaque.
        this.background.setAlpha(this.params.adjustOverlayOpacity);
        GradientDrawable panelBg = new GradientDrawable();
        panelBg.setColor(theme.colorOf("keyBackground"));
        // The corner radius is scaled by density without truncation, unlike toPx.
        panelBg.setCornerRadius(density * this.params.panelCornerDp);
        // Math.max keeps the card border at least 1 px even where toPx(1) truncates to 0.
        panelBg.setStroke(Math.max(1, this.toPx(1)), separator);
        this.layout.setBackground(panelBg);
        this.title.setTextColor(primary);
        this.title.setTextSize(this.params.functionKeySp);
        this.heightHandle.setText("键盘高度 " + draft.heightPercent + "%   ↕");
        this.offsetHandle.setText("底部距离 " + draft.bottomOffsetDp + "dp   ↕");
        // Each of these four views gets its own new GradientDrawable with the function-key colour
        // and key corner radius.
        TextView[] texts = {this.heightHandle, this.offsetHandle, this.resetButton, this.confirmButton};
        for (TextView view : texts) {
            view.setTextColor(primary);
            view.setTextSize(this.params.hintTextDp);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(theme.colorOf("functionKeyBackground"));
            bg.setCornerRadius(density * this.params.keyCornerDp);
            view.setBackground(bg);
        }
        // At the default values, reset is both disabled and dimmed to 40% alpha, so it looks and
        // acts inert.
        this.resetButton.setEnabled(!atDefault);
        this.resetButton.setAlpha(atDefault ? 0.4f : 1f);
        // While a save is pending, the confirm label changes to a retry prompt, and it returns to
        // the normal label once pending is false.
        this.confirmButton.setText(pending ? "保存失败，点按重试" : "完成");
    }
}
