/*
 * A bottom-sheet word card over a dim backdrop. bind fills the card's text and theme colours from
 * a WordCard, and the two touch methods let the user drag the sheet. onInterceptTouchEvent decides
 * on each move whether a vertical gesture belongs to the sheet or to the inner scroll view. Once
 * it claims the gesture, onTouchEvent moves the sheet and, on release, collapses it, dismisses it
 * by emitting ActionSpec.INSTANCE, expands it to 320 dp, or snaps it back. The two methods share
 * downX, downY, dragging, touchInside, touchInScroll and expanded.
 */
package app.emoji;

import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import kotlin.collections.ArraysKt;
import app.ime.TextFormatter;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import app.action.ActionSpec;
import app.action.PartOfSpeech;
import app.action.Theme;
import app.action.WordCard;
import keyboard.ClickDispatcher;
import keyboard.EditorEventHandler;

import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class WordCardView extends FrameLayout {
    public final EditorEventHandler emitter;
    public final View handle;
    public final LinearLayout contentLayout;
    public final TextView wordText;
    public final TextView speakButton;
    public final TextView phoneticText;
    public final TextView posTag;
    public final LinearLayout headerRow;
    public final TextView explanationText;
    public final ScrollView scrollView;
    /**
     * True while the scroll view is 320 dp tall instead of 150 dp; change it only through
     * setExpanded so the height stays in step.
     */
    public boolean expanded;
    /**
     * Word of the last bound card, or null; bind compares the next card's word against it to
     * detect a new word.
     */
    public String lastWordId;
    /**
     * Touch-down coordinates in this view. downY is reset when a drag starts, so the sheet's
     * movement is measured from that point.
     */
    public float downX;
    public float downY;
    /**
     * True once the current gesture belongs to the sheet; every ACTION_DOWN clears it.
     */
    public boolean dragging;
    /**
     * Whether the down event landed at or below the card's visible top, including any current
     * translation.
     */
    public boolean touchInside;
    /**
     * Whether the down event landed inside the card's scroll view area, so inner scrolling should
     * take priority.
     */
    public boolean touchInScroll;

    public WordCardView(ContextWrapper ctx, EditorEventHandler emitter) {
        super(ctx);
        this.emitter = emitter;

        this.handle = new View(ctx);
        LinearLayout container = new LinearLayout(ctx);
        container.setOrientation(1);
        container.setPadding(ViewUtils.dpToPx(container, 20), ViewUtils.dpToPx(container, 8), ViewUtils.dpToPx(container, 20), ViewUtils.dpToPx(container, 24));
        this.contentLayout = container;

        LinearLayout titleRow = new LinearLayout(ctx);
        titleRow.setOrientation(0);
        titleRow.setGravity(16);
        this.wordText = new TextView(ctx);
        this.wordText.setTextSize(1, 24.0F);
        this.speakButton = new TextView(ctx);
        this.speakButton.setText("朗读");
        this.speakButton.setTextSize(1, 13.0F);
        this.speakButton.setPadding(ViewUtils.dpToPx(this.speakButton, 12), ViewUtils.dpToPx(this.speakButton, 5), ViewUtils.dpToPx(this.speakButton, 12), ViewUtils.dpToPx(this.speakButton, 5));

        this.headerRow = new LinearLayout(ctx);
        this.headerRow.setOrientation(0);
        this.headerRow.setGravity(16);
        this.headerRow.setPadding(0, ViewUtils.dpToPx(this.headerRow, 4), 0, 0);
        this.phoneticText = new TextView(ctx);
        this.phoneticText.setTextSize(1, 14.0F);
        this.posTag = new TextView(ctx);
        this.posTag.setTextSize(1, 11.0F);
        this.posTag.setPadding(ViewUtils.dpToPx(this.posTag, 8), ViewUtils.dpToPx(this.posTag, 2), ViewUtils.dpToPx(this.posTag, 8), ViewUtils.dpToPx(this.posTag, 2));

        this.explanationText = new TextView(ctx);
        this.explanationText.setTextSize(1, 15.0F);
        this.explanationText.setPadding(0, ViewUtils.dpToPx(this.explanationText, 10), 0, 0);
        this.explanationText.setLineSpacing(ViewUtils.dpFloatToPx(this.explanationText, 4.0F), 1.0F);
        this.scrollView = new ScrollView(ctx);
        this.scrollView.setVerticalScrollBarEnabled(false);
        // Darker backdrop than the translate panel: alpha 108 of 255, about 42 percent.
        this.setBackgroundColor(Color.argb(108, 0, 0, 0));
        // A tap on the backdrop goes to ClickDispatcher kind 5; the card itself is made clickable
        // next so taps on it do not fall through to this listener.
        this.setOnClickListener(new ClickDispatcher(5, this));
        this.contentLayout.setClickable(true);

        LinearLayout.LayoutParams handleParams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(this, 34), ViewUtils.dpToPx(this, 4));
        handleParams.gravity = 1;
        handleParams.bottomMargin = ViewUtils.dpToPx(this, 8);
        this.contentLayout.addView(this.handle, handleParams);

        titleRow.addView(this.wordText, new LinearLayout.LayoutParams(0, -2, 1.0F));
        titleRow.addView(this.speakButton);
        this.contentLayout.addView(titleRow);

        this.headerRow.addView(this.phoneticText);
        LinearLayout.LayoutParams posParams = new LinearLayout.LayoutParams(-2, -2);
        posParams.leftMargin = ViewUtils.dpToPx(this, 8);
        this.headerRow.addView(this.posTag, posParams);
        this.contentLayout.addView(this.headerRow);

        this.scrollView.addView(this.explanationText, new ViewGroup.LayoutParams(-1, -2));
        // 150 dp is the collapsed height of the explanation area; setExpanded switches it between
        // this and 320 dp.
        this.contentLayout.addView(this.scrollView, new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(this, 150)));

        // Gravity 80 is BOTTOM, so the wrap-content card is anchored to the bottom edge of the
        // backdrop.
        this.addView(this.contentLayout, new FrameLayout.LayoutParams(-1, -2, 80));
    }

    /**
     * The existing layout params are changed and set again, because setLayoutParams is what
     * requests a new layout at the new height.
     */
    private final void setExpanded(boolean expanded) {
        this.expanded = expanded;
        ScrollView targetView = this.scrollView;
        ViewGroup.LayoutParams params = targetView.getLayoutParams();
        params.height = ViewUtils.dpToPx(this, expanded ? 320 : 150);
        targetView.setLayoutParams(params);
    }

    public final void bind(WordCard card, Theme theme) {
        // Compares words only, so a rebind with updated details of the same word counts as the
        // same word. A null card sets lastWordId to null and leaves every view unchanged.
        boolean sameWord = Intrinsics.areEqual(card != null ? card.word : null, this.lastWordId);
        this.lastWordId = card != null ? card.word : null;
        if (card != null) {
            View content = this.contentLayout;
            // A new word resets the card to its collapsed, undragged state
            if (!sameWord) {
                if (this.expanded) {
                    this.setExpanded(false);
                }
                content.setTranslationY(0.0F);
                this.dragging = false;
            }
            int cardBg = theme.colorOf("candidateBarBackground");
            this.handle.setBackground(ViewUtils.createRoundedBackground(theme.colorOf("separator"), ViewUtils.dpFloatToPx(this, 2.0F), 0, 0));
            GradientDrawable cardBackground = new GradientDrawable();
            cardBackground.setColor(cardBg);
            float cardCorner = ViewUtils.dpFloatToPx(this, 18.0F);
            // The first four radii are the x and y pairs for the top-left and top-right corners,
            // so only the top corners are rounded by 18 dp and the bottom edge stays square.
            cardBackground.setCornerRadii(new float[]{cardCorner, cardCorner, cardCorner, cardCorner, 0.0F, 0.0F, 0.0F, 0.0F});
            content.setBackground(cardBackground);

            TextView word = this.wordText;
            word.setText(card.word);
            word.setTextColor(theme.colorOf("primaryText"));
            TextView speak = this.speakButton;
            speak.setTextColor(theme.colorOf("selected"));
            speak.setBackground(ViewUtils.createRoundedBackground(0, ViewUtils.dpFloatToPx(this, 14.0F), theme.colorOf("separator"), ViewUtils.dpToPx(this, 1)));
            // Kind 7 reaches ClickHandler's default branch, which emits Speak with this card's
            // word and headline language.
            speak.setOnClickListener(new ClickHandler(this, card, 7));

            String pronunciationText = card.subtitle;
            TextView phonetic = this.phoneticText;
            phonetic.setText(pronunciationText != null ? pronunciationText : "");
            phonetic.setVisibility(pronunciationText != null ? 0 : 8);
            phonetic.setTextColor(theme.colorOf("secondaryText"));

            PartOfSpeech partOfSpeech = card.pos;
            TextView tag = this.posTag;
            tag.setVisibility(partOfSpeech != null ? 0 : 8);
            if (partOfSpeech != null) {
                // The tag's text colour comes from contrastColor for the part of speech against
                // the card background, with secondaryText passed in; the same colour is used for
                // the tag's 1 dp outline.
                int posColor = PartOfSpeechColors.contrastColor(partOfSpeech, cardBg, theme.colorOf("secondaryText"));
                // Six ordinals map to Chinese labels; any ordinal from 6 upward throws
                // NoWhenBranchMatchedException.
                String label = switch (partOfSpeech.ordinal()) {
                    case 0 -> "名词";
                    case 1 -> "动词";
                    case 2 -> "形容词";
                    case 3 -> "副词";
                    case 4 -> "虚词";
                    case 5 -> "缩写";
                    default -> throw new NoWhenBranchMatchedException();
                };
                tag.setText(label);
                tag.setTextColor(posColor);
                tag.setBackground(ViewUtils.createRoundedBackground(0, ViewUtils.dpFloatToPx(this, 10.0F), posColor, ViewUtils.dpToPx(this, 1)));
            }
            // The row is hidden only when both the pronunciation and the part of speech are
            // missing; either one alone keeps it visible.
            this.headerRow.setVisibility(pronunciationText != null || partOfSpeech != null ? 0 : 8);

            List senses = card.senses;
            String definitionsText;
            // With no senses, the note, or a default placeholder, is wrapped in full-width
            // parentheses; for example, the note "x" becomes "（x）".
            if (senses.isEmpty()) {
                String note = card.note;
                definitionsText = "（" + (note != null ? note : "暂无释义") + "）";
            } else {
                // A limit of -1 means no truncation: every sense, paired with its index, is
                // formatted by TextFormatter(27) and joined by newlines.
                definitionsText = CollectionsKt.joinToString(CollectionsKt.withIndex(senses), "\n", "", "", -1, "...", new TextFormatter(27));
            }

            Collection synonyms = card.synonyms;
            // An empty list becomes null, so the synonyms section is left out entirely rather than
            // shown as a bare heading.
            if (synonyms.isEmpty()) {
                synonyms = null;
            }
            String synonymText = synonyms != null ? "近义词\n" + CollectionsKt.joinToString(synonyms, " · ", "", "", -1, "...", null) : null;

            Collection examples = card.examples;
            if (examples.isEmpty()) {
                examples = null;
            }
            String exampleText = examples != null ? "例句\n" + CollectionsKt.joinToString(examples, "\n", "", "", -1, "...", new TextFormatter(28)) : null;

            // filterNotNull drops the missing sections and the rest are separated by a blank line.
            // For example, definitions plus examples with no synonyms gives "defs\n\n例句\n…".
            String fullText = CollectionsKt.joinToString(ArraysKt.filterNotNull(new String[]{definitionsText, synonymText, exampleText}), "\n\n", "", "", -1, "...", null);
            TextView explanation = this.explanationText;
            // setText is skipped when the text has not changed.
            if (!Intrinsics.areEqual(explanation.getText().toString(), fullText)) {
                explanation.setText(fullText);
            }
            explanation.setTextColor(theme.colorOf("secondaryText"));
            // Scrolling resets only for a new word, so rebinding the same word keeps the reader's
            // position.
            if (!sameWord) {
                this.scrollView.scrollTo(0, 0);
            }
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent e) {
        // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE; other actions leave the current dragging
        // value unchanged.
        switch (e.getActionMasked()) {
            case 0:
                this.dragging = false;
                this.downX = e.getX();
                this.downY = e.getY();
                View content = this.contentLayout;
                // Adding the translation makes a partly dragged card's lower visible top the
                // boundary, so a touch on the backdrop above it is outside.
                boolean inside = e.getY() >= content.getTop() + content.getTranslationY();
                this.touchInside = inside;
                // The y value is made relative to the card's top before comparing with
                // scrollView.getTop(), which is measured inside the card; the translation is not
                // included here.
                this.touchInScroll = inside && e.getY() - content.getTop() >= this.scrollView.getTop();
                break;
            case 2:
                if (this.dragging) return true;
                if (!this.touchInside) return false;
                float deltaY = e.getY() - this.downY;
                // Moves smaller than 12 dp are ignored, and the next move is checked again.
                if (Math.abs(deltaY) < ViewUtils.dpToPx(this, 12)) return false;
                // Vertical travel must be at least twice the horizontal travel. For example, dy 30
                // with dx 20 fails because 30 < 40, so mostly sideways swipes never drag the
                // sheet.
                if (Math.abs(deltaY) < Math.abs(e.getX() - this.downX) * 2) return false;

                // Take over the gesture unless the inner scroll view can still scroll that way
                boolean topReached = deltaY > 0.0F;
                View scrollContent = this.scrollView.getChildAt(0);
                boolean startDrag = true;
                // Downward drags give way only when the touch is in the scroll view and it is
                // scrolled away from the top. Upward drags never start while expanded, and while
                // collapsed they give way when the scroll content is not yet at its bottom.
                if (topReached) {
                    if (this.touchInScroll && this.scrollView.getScrollY() > 0) {
                        startDrag = false;
                    }
                } else if (this.expanded) {
                    startDrag = false;
                } else if (this.touchInScroll && scrollContent != null) {
                    // For example, scrollY 100 with height 300 gives bottom 400; with content 500
                    // tall, 400 < 500, so the inner scroll view keeps the gesture.
                    int bottom = this.scrollView.getScrollY() + this.scrollView.getHeight();
                    int contentHeight = scrollContent.getHeight();
                    if (bottom < contentHeight) {
                        startDrag = false;
                    }
                }

                this.dragging = startDrag;
                if (startDrag) {
                    // Moving the reference point to the current y lets the sheet start at
                    // translation 0 instead of jumping by the 12 dp slop already travelled.
                    this.downY = e.getY();
                }
        }

        // Returning true takes the gesture from the children, and the rest of its events are
        // delivered to onTouchEvent.
        return this.dragging;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        // Without an active drag, the default FrameLayout handling applies, which delivers the
        // backdrop click.
        if (!this.dragging) return super.onTouchEvent(e);

        // At 2 px per dp, the threshold is 96 px of travel needed to change the sheet's state.
        float threshold = ViewUtils.dpToPx(this, 48);
        View content = this.contentLayout;
        switch (e.getActionMasked()) {
            case 1:
            case 3: {
                // Action 1 is ACTION_UP and 3 is ACTION_CANCEL; a cancelled gesture only animates
                // back and changes no state.
                boolean cancelled = e.getActionMasked() == 3;
                this.dragging = false;
                float deltaY = e.getY() - this.downY;
                if (cancelled) {
                    content.animate().translationY(0.0F).setDuration(120L).start();
                    return true;
                }

                // Dragging down collapses or dismisses the card, dragging up expands it
                boolean pastDown = deltaY > threshold;
                // With a 96 px threshold: deltaY 120 while expanded collapses the sheet; 120 while
                // collapsed emits the dismiss action; -120 while collapsed expands it; -50, or any
                // upward move while expanded, animates back to 0.
                if (pastDown && this.expanded) {
                    this.setExpanded(false);
                    // After collapsing, the translation is reset at once, without animation.
                    content.setTranslationY(0.0F);
                } else if (pastDown) {
                    this.emitter.invoke(ActionSpec.INSTANCE);
                } else if (!(deltaY < -threshold) || this.expanded) {
                    content.animate().translationY(0.0F).setDuration(120L).start();
                } else {
                    // No translation reset is needed here, because upward movement is clamped to 0
                    // during the drag.
                    this.setExpanded(true);
                }
                return true;
            }
            case 2: {
                float dragDelta = e.getY() - this.downY;
                // Clamping at 0 makes the card follow only downward movement; upward drags leave
                // it in place until release.
                if (dragDelta < 0.0F) {
                    dragDelta = 0.0F;
                }
                content.setTranslationY(dragDelta);
                return true;
            }
            default:
                // Any other event, such as an extra pointer, is consumed while a drag is active.
                return true;
        }
    }
}
