package app.emoji;

import android.content.ContextWrapper;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import actions.IconRenderer;
import app.action.Gloss;
import app.action.HideKeys;
import app.action.Hint;
import app.action.KeyboardState;
import app.action.Params;
import app.action.SentenceTranslation;
import app.action.Theme;
import app.bridge.ActionRunnable;
import app.bridge.ViewLayoutListener;
import app.ime.TextFormatter;
import keyboard.EngineStatusCallback;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.HashMap;
import java.util.List;

/**
 * The candidate bar: a scrolling row of candidate chips (each with an optional gloss or cloud
 * status line above it) and the expand arrow; in its place the sentence translation, or a tip
 * with an optional action button. Updates that arrive while a finger is down wait until it lifts.
 */
public final class CandidateBarView extends FrameLayout {
    public static final int DEFAULT_SIZE = 0;
    public final Params style;
    /** Draws the expand arrow. */
    public final IconRenderer inputListener;
    /** Receives the bar's actions. */
    public final C.l_2 commitListener;
    /** Haptic feedback. */
    public final C.a_2 actionListener;
    /** Receives gesture ids ("01" long press, "02" swipe up). */
    public C.l_2 gestureListener;
    /** Candidate index to its Gloss or null. */
    public C.l_2 glossFor;
    /** Candidate index to a short status label or null. */
    public C.l_2 cloudHintFor;
    /** Receives how many chips start inside the visible width. */
    public Function1 visibleCountListener;
    /** Receives the first chip's bounds in this view and the row's scroll offset. */
    public Function2 onFirstCandidate;
    public final HorizontalScrollView candidateScroll;
    public final LinearLayout candidateContainer;
    public final HorizontalScrollView translationScroll;
    public final TextView translationText;
    public final LinearLayout hintRow;
    public final TextView hintText;
    public final TextView hintAction;
    public final ArrowView arrow;
    public final float touchSlop;
    /** Per forwarded gesture (by down time), the extra y shift EditorEventHandler applies. */
    public final HashMap candidateTextCache;
    public boolean covered;
    public boolean touchDisabled;
    public boolean touchActive;
    public boolean deferUpdates;
    public TranslateTask pendingUpdate;
    public int stateId;
    public boolean expanded;
    public int lastSecondaryColor;
    public float candidateTextScale;
    public boolean useDefaultFont;
    public float translationTextScale;
    public SentenceTranslation lastTranslation;
    public List lastCandidates;
    public Theme lastTheme;
    /** Where the finger went down on the bar, in screen coordinates. */
    public float downX;
    public float downY;

    public CandidateBarView(ContextWrapper context, Params style, IconRenderer inputListener, C.l_2 commitListener, C.a_2 actionListener) {
        super(context);
        this.style = style;
        this.inputListener = inputListener;
        this.commitListener = commitListener;
        this.actionListener = actionListener;
        this.gestureListener = new TextFormatter(26);
        this.visibleCountListener = new TextFormatter(25);
        this.onFirstCandidate = new EngineStatusCallback(9);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.candidateTextCache = new HashMap();
        this.candidateTextScale = 1.0f;
        this.translationTextScale = 1.0f;

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.addOnLayoutChangeListener(new ViewLayoutListener(this, 2));
        this.candidateContainer = container;
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.addView(container, new FrameLayout.LayoutParams(-2, -1));
        scroll.setOnScrollChangeListener(new ScrollChangeListener(this));
        this.candidateScroll = scroll;
        FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(-1, -1);
        scrollParams.rightMargin = ViewUtils.dpToPx(this, style.actionSlotDp);
        addView(scroll, scrollParams);

        TextView translation = new TextView(context);
        translation.setGravity(Gravity.CENTER_VERTICAL);
        translation.setSingleLine(true);
        int pad = ViewUtils.dpToPx(this, style.chipFirstGapDp);
        translation.setPadding(pad, 0, pad, 0);
        this.translationText = translation;
        HorizontalScrollView translationScroll = new HorizontalScrollView(context);
        translationScroll.setHorizontalScrollBarEnabled(false);
        translationScroll.addView(translation, new FrameLayout.LayoutParams(-2, -1));
        translationScroll.setVisibility(View.GONE);
        this.translationScroll = translationScroll;
        addView(translationScroll, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout hintRow = new LinearLayout(context);
        hintRow.setOrientation(LinearLayout.HORIZONTAL);
        hintRow.setGravity(Gravity.CENTER_VERTICAL);
        hintRow.setPadding(pad, 0, pad, 0);
        hintRow.setVisibility(View.GONE);
        TextView hint = new TextView(context);
        hint.setSingleLine(true);
        hint.setEllipsize(TextUtils.TruncateAt.END);
        hintRow.addView(hint, new LinearLayout.LayoutParams(0, -2, 1.0f));
        TextView action = new TextView(context);
        action.setGravity(Gravity.CENTER);
        int actionPad = ViewUtils.dpToPx(this, 12);
        action.setPadding(actionPad, ViewUtils.dpToPx(this, 4), actionPad, ViewUtils.dpToPx(this, 4));
        hintRow.addView(action, new LinearLayout.LayoutParams(-2, -2));
        this.hintText = hint;
        this.hintAction = action;
        this.hintRow = hintRow;
        addView(hintRow, new FrameLayout.LayoutParams(-1, -1));

        ArrowView arrowView = new ArrowView(context, this);
        arrowView.setContentDescription("展开候选");
        arrowView.setVisibility(View.GONE);
        this.arrow = arrowView;
        addView(arrowView, new FrameLayout.LayoutParams(ViewUtils.dpToPx(this, style.actionSlotDp), -1, Gravity.END));
    }

    public final void setCovered(boolean covered) {
        this.covered = covered;
    }

    /**
     * Shows the state's tip, sentence translation or candidates. While the dot matrix shows text
     * (dotsShown) the bar stays empty so the dots can be seen.
     */
    public final void updateCandidates(KeyboardState state, List candidates, Theme theme, boolean dotsShown) {
        if (this.deferUpdates) {
            this.pendingUpdate = new TranslateTask(this, state, candidates, theme, dotsShown);
            return;
        }
        this.stateId = state.generation;
        this.expanded = state.expanded;
        int primary = theme.colorOf("primaryText");
        int secondary = theme.colorOf("secondaryText");
        this.lastSecondaryColor = secondary;
        Hint hint = state.hint;
        SentenceTranslation translation = state.translation;
        boolean showHint = hint != null && !dotsShown;
        boolean showTranslation = translation != null && !showHint && !dotsShown;
        boolean showCandidates = !showHint && !showTranslation && !dotsShown && !candidates.isEmpty();

        this.hintRow.setVisibility(showHint ? View.VISIBLE : View.GONE);
        if (showHint) {
            this.hintText.setText(hint.text);
            this.hintText.setTextColor(primary);
            this.hintText.setTextSize(this.style.hintTextDp);
            if (hint.action != null) {
                this.hintAction.setVisibility(View.VISIBLE);
                this.hintAction.setText(hint.actionLabel);
                this.hintAction.setTextColor(primary);
                this.hintAction.setTextSize(this.style.hintTextDp);
                this.hintAction.setBackground(ViewUtils.createRoundedBackground(theme.colorOf("functionKeyBackground"),
                        ViewUtils.dpFloatToPx(this, this.style.keyCornerDp), 0, 0));
                this.hintAction.setOnClickListener(new ClickHandler(this, hint.action, 0));
            } else {
                this.hintAction.setVisibility(View.GONE);
            }
        }

        this.translationScroll.setVisibility(showTranslation ? View.VISIBLE : View.GONE);
        if (showTranslation && translation != this.lastTranslation) {
            this.translationText.setText(translation.text);
            this.translationText.setTextColor(primary);
            this.translationText.setTextSize(this.style.candidateTextDp * this.translationTextScale);
            this.translationText.setOnClickListener(new ClickHandler(this, translation, 2));
            this.translationText.setOnLongClickListener(new LongClickHandler(this, translation, 0));
            this.translationScroll.scrollTo(0, 0);
        }
        this.lastTranslation = showTranslation ? translation : null;

        this.candidateScroll.setVisibility(showCandidates ? View.VISIBLE : View.INVISIBLE);
        this.arrow.setVisibility(showCandidates ? View.VISIBLE : View.GONE);
        if (showCandidates) {
            this.arrow.setOnClickListener(new ClickHandler(this, state, 1));
            this.arrow.invalidate();
            LinearLayout container = this.candidateContainer;
            // Chips are rebuilt only for a new list or theme, or after the container was cleared.
            if (!candidates.equals(this.lastCandidates) || theme != this.lastTheme || container.getChildCount() != candidates.size()) {
                container.removeAllViews();
                for (int i = 0; i < candidates.size(); i++) {
                    container.addView(createChip(i, String.valueOf(candidates.get(i)), theme));
                }
                this.candidateScroll.scrollTo(0, 0);
                this.lastCandidates = candidates;
                this.lastTheme = theme;
            }
            // Glosses and status labels arrive later than the candidates, so they are refreshed on
            // every update.
            for (int i = 0; i < container.getChildCount(); i++) {
                TextView glossView = (TextView) ((LinearLayout) container.getChildAt(i)).getChildAt(0);
                Gloss gloss = (Gloss) this.glossFor.invoke(i);
                String label = gloss != null ? gloss.text : (String) this.cloudHintFor.invoke(i);
                glossView.setText(label != null ? label : "");
                glossView.setTextColor(secondary);
            }
        } else {
            this.lastCandidates = null;
        }
    }

    /** One chip: the gloss line above the candidate text. */
    public final LinearLayout createChip(int index, String text, Theme theme) {
        LinearLayout chip = new LinearLayout(getContext());
        chip.setOrientation(LinearLayout.VERTICAL);
        chip.setGravity(Gravity.CENTER_HORIZONTAL);
        int padH = ViewUtils.dpToPx(this, this.style.chipPaddingHDp);
        chip.setPadding(padH, 0, padH, 0);
        chip.setMinimumWidth(ViewUtils.dpToPx(this, this.style.chipMinWidthDp));
        chip.setMinimumHeight(ViewUtils.dpToPx(this, this.style.chipMinHeightDp));
        TextView gloss = new TextView(getContext());
        gloss.setGravity(Gravity.CENTER);
        gloss.setSingleLine(true);
        gloss.setEllipsize(TextUtils.TruncateAt.END);
        gloss.setMaxWidth(ViewUtils.dpToPx(this, this.style.glossMaxWidthDp));
        gloss.setTextSize(this.style.glossTextDp * this.candidateTextScale);
        gloss.setIncludeFontPadding(false);
        LinearLayout.LayoutParams glossParams = new LinearLayout.LayoutParams(-2, ViewUtils.dpToPx(this, this.style.glossRowDp));
        glossParams.bottomMargin = ViewUtils.dpToPx(this, this.style.glossGapDp);
        chip.addView(gloss, glossParams);
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        label.setText(text);
        label.setTextColor(theme.colorOf("candidateText"));
        label.setTextSize(this.style.candidateTextDp * this.candidateTextScale);
        label.setTypeface(this.useDefaultFont ? Typeface.DEFAULT : ViewUtils.defaultTypeface);
        chip.addView(label, new LinearLayout.LayoutParams(-2, -2));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -1);
        params.leftMargin = ViewUtils.dpToPx(this, index == 0 ? this.style.chipFirstGapDp : this.style.chipGapDp);
        chip.setLayoutParams(params);
        chip.setOnClickListener(new ItemClickListener(this, index));
        chip.setOnLongClickListener(new ItemLongClickListener(this, index));
        chip.setOnTouchListener(new GestureTouchListener(this, index));
        return chip;
    }

    /** Reports the first chip's bounds, in this view's coordinates, and the row's scroll offset. */
    public final void updateHighlightRect() {
        if (this.candidateContainer.getChildCount() == 0) {
            return;
        }
        View first = this.candidateContainer.getChildAt(0);
        HorizontalScrollView scroll = this.candidateScroll;
        RectF bounds = new RectF(scroll.getLeft() + first.getLeft(), scroll.getTop() + first.getTop(),
                scroll.getLeft() + first.getRight(), scroll.getTop() + first.getBottom());
        this.onFirstCandidate.invoke(bounds, scroll.getScrollX());
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // While the dot matrix covers the bar, only touches forwarded from the keyboard get in.
        if (action == MotionEvent.ACTION_DOWN && this.covered && !this.touchDisabled) {
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            this.touchActive = true;
            this.deferUpdates = true;
            this.downX = event.getRawX();
            this.downY = event.getRawY();
        }
        boolean handled = super.dispatchTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            this.touchActive = false;
            // Posted, so a pick made by this touch reaches the state before the deferred update
            // runs.
            post(new ActionRunnable(7, this));
        }
        return handled;
    }

    /** A drag mostly downwards, by more than distance px from where the finger went down. */
    public final boolean isSwipeDown(MotionEvent event, float distance) {
        float deltaY = event.getRawY() - this.downY;
        return deltaY > distance && deltaY > Math.abs(event.getRawX() - this.downX);
    }

    /** A drag downwards is the bar's own: it takes the touch from the chips (they keep swiping up). */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipeDown(event, this.touchSlop);
    }

    /** Swiped down past barSwipeDownHideDp, the bar hides the keyboard; a shorter drag or a tap does nothing. */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && isSwipeDown(event, ViewUtils.dpToPx(this, this.style.barSwipeDownHideDp))) {
            this.commitListener.b(HideKeys.INSTANCE);
        }
        return true;
    }
}
