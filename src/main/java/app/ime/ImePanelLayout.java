/*
 * Sizes and places the floating keyboard. onMeasure spans the full given width and the display
 * height, stores availableHeight (the height minus the bottom clearance), measures the keyboard at
 * panelWidth and clamps a scale for container. onLayout places container in the free area of
 * availableHeight, not of the whole view, so it stays above the clearance. onPreDraw compares a
 * fresh clearance reading against availableHeight and asks for a new measure when they differ. All
 * three methods share availableHeight, so onMeasure must have run first.
 */
package app.ime;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.bridge.LazyValue;
import cn.mivirix.ime.MiviRixImeService;
import keyboard.KeyboardFrameLayout;
import keyboard.KeyboardView;

/**
 * The floating keyboard's window: it spans the screen and places container (a drag bar, the
 * scaled keyboard and a bar with the resize corner) at horizontalAlign and verticalAlign of the
 * free space, above the bottom clearance.
 */
public final class ImePanelLayout extends FrameLayout implements ViewTreeObserver.OnPreDrawListener {
    public static final int DEFAULT_MODE = 0;
    public final KeyboardView contentView;
    public final ImeActionHandler callbacks;
    public final LinearLayout container;
    /** Pixels to keep free at the bottom (navigation bar, gesture zone). */
    public C.a_2 bottomClearance;
    public int panelWidth;
    public int contentHeight;
    public int availableHeight;
    public int barsHeight;
    public float scale;
    public float userScale;
    public float minScale;
    public float maxScale;
    public float horizontalAlign;
    public float verticalAlign;

    public ImePanelLayout(MiviRixImeService service, KeyboardView contentView) {
        super(service);
        this.contentView = contentView;
        this.callbacks = new ImeActionHandler(service, 3);
        this.bottomClearance = new LazyValue(8);
        SharedPreferences prefs = service.settings.prefs;
        // Stored fractions of the free space: X 0.5 centres the panel, Y 1.0 puts it at the
        // bottom.
        this.horizontalAlign = prefs.getFloat("floatingX", 0.5f);
        this.verticalAlign = prefs.getFloat("floatingY", 1.0f);
        // NaN when no scale was saved for the current orientation; onMeasure then wants 1.0.
        this.userScale = prefs.getFloat(service.isLandscape() ? "floatingScaleLandscape" : "floatingScalePortrait", Float.NaN);
        this.scale = 1.0f;
        this.minScale = 0.5f;
        this.maxScale = 1.0f;
        LinearLayout column = new LinearLayout(service);
        column.setOrientation(LinearLayout.VERTICAL);
        // The two 20 dp bars above and below the keyboard make up barsHeight, which is subtracted
        // before fitting the keyboard's height.
        int bar = (int) dpToPx(20);
        this.barsHeight = bar * 2;
        DragHandle top = new DragHandle(this, service, false);
        top.setBackground(new ColorFallbackDrawable(this));
        column.addView(top, new LinearLayout.LayoutParams(-1, bar));
        column.addView(new KeyboardFrameLayout(this, service), new LinearLayout.LayoutParams(-2, -2));
        DragHandle corner = new DragHandle(this, service, true);
        corner.setBackground(new ColorFallbackDrawable(this));
        column.addView(corner, new LinearLayout.LayoutParams(-1, bar));
        this.container = column;
        addView(column, new LayoutParams(-2, -2));
        addOnAttachStateChangeListener(new PreDrawAttachListener(this));
    }

    public final float dpToPx(int dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = getResources().getDisplayMetrics().heightPixels;
        this.availableHeight = Math.max(0, height - ((Number) this.bottomClearance.a()).intValue());
        // Landscape or a wide screen gets a keyboard of at most 420 dp, scaled by the user.
        this.panelWidth = Math.min(width, (int) dpToPx(420));
        this.contentView.measure(MeasureSpec.makeMeasureSpec(this.panelWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        this.contentHeight = this.contentView.getMeasuredHeight();
        // Worked case: width 1080 px at density 2.75 gives panelWidth min(1080, 1155) = 1080 and a
        // width ratio of 1. With availableHeight 2000, barsHeight 110 and contentHeight 800, the
        // height ratio is 1890 / 800 = 2.36, so fit = 1. Math.max(1, …) guards a zero divisor.
        float fit = Math.min((float) width / Math.max(1, this.panelWidth),
                (float) (this.availableHeight - this.barsHeight) / Math.max(1, this.contentHeight));
        // The result never exceeds 1.0 and never falls below minScale, even when the fit is
        // smaller than 0.5. A saved userScale of 0.3 is therefore shown at 0.5.
        this.maxScale = Math.max(this.minScale, Math.min(1.0f, fit));
        float wanted = Float.isNaN(this.userScale) ? 1.0f : this.userScale;
        this.scale = Math.max(this.minScale, Math.min(this.maxScale, wanted));
        // Only the width is forced, to panelWidth × scale. The height stays unspecified, so the
        // scaled keyboard and the bars set it.
        this.container.measure(MeasureSpec.makeMeasureSpec(Math.round(this.panelWidth * this.scale), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(width, height);
    }

    /** The bottom clearance can change without a new measure (insets arriving late): lay out again then. */
    @Override
    public final boolean onPreDraw() {
        int clearance = ((Number) this.bottomClearance.a()).intValue();
        if (Math.max(0, getResources().getDisplayMetrics().heightPixels - clearance) != this.availableHeight) {
            requestLayout();
        }
        return true;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View box = this.container;
        // With a view width of 1080, a box width of 540 and horizontalAlign 0.5, x = round(0.5 ×
        // 540) = 270. A verticalAlign of 1.0 sets the box bottom exactly at availableHeight.
        int x = Math.round(this.horizontalAlign * Math.max(0, getWidth() - box.getMeasuredWidth()));
        int y = Math.round(this.verticalAlign * Math.max(0, this.availableHeight - box.getMeasuredHeight()));
        box.layout(x, y, x + box.getMeasuredWidth(), y + box.getMeasuredHeight());
    }
}
