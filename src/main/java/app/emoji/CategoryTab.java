/*
 * Shows one category tab. Its icon is drawn through the picker's categoryProvider under the key
 * "cat-" plus the category id, in the primary text colour when this tab's index equals
 * selectedCategory and in the secondary colour otherwise. The selected tab also gets a short
 * underline. Selection is read at draw time, so the picker only needs to invalidate the tab.
 */
package app.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import app.action.EmojiCategory;
import app.action.Theme;

public final class CategoryTab extends View {
    public final EmojiPickerView picker;
    /**
     * Position in the picker's categories list, used both for the content description and for the
     * comparison with selectedCategory.
     */
    public final int categoryIndex;

    public CategoryTab(EmojiPickerView picker, int index) {
        super(picker.getContext());
        this.picker = picker;
        this.categoryIndex = index;
        setContentDescription(((EmojiCategory) picker.categories.get(index)).name);
        setClickable(true);
        setOnClickListener(new ClickHandler(picker, this, 5));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        EmojiPickerView emojiPickerView = this.picker;
        Theme theme = emojiPickerView.colors;
        if (theme == null) {
            return;
        }
        int i = this.categoryIndex;
        boolean z = i == emojiPickerView.selectedCategory;
        int colorOf = z ? theme.colorOf("primaryText") : theme.colorOf("secondaryText");
        float pxFromDp = ViewUtils.dpToPx(this, 24);
        float f = 2;
        // A 24-dp square centred in the view, then shifted up by 2 dp, clear of the underline.
        RectF rectF = new RectF(
                (getWidth() - pxFromDp) / f,
                ((getHeight() - pxFromDp) / f) - ViewUtils.dpToPx(this, 2),
                (getWidth() + pxFromDp) / f,
                ((getHeight() + pxFromDp) / f) - ViewUtils.dpToPx(this, 2));
        emojiPickerView.categoryProvider.drawText(canvas, "cat-".concat(((EmojiCategory) emojiPickerView.categories.get(i)).id), rectF, colorOf, 0);
        if (z) {
            // Underline the selected tab
            Paint paint = new Paint();
            paint.setColor(theme.colorOf("primaryText"));
            // The bar is 18 dp wide and centred: with a width of 100 and 18 dp = 36 px it spans x
            // 32 to 68, and it runs from 3 dp to 1 dp above the bottom edge.
            float width = (getWidth() - ViewUtils.dpToPx(this, 18)) / 2.0f;
            float height = getHeight() - ViewUtils.dpFloatToPx(this, 3.0f);
            float width2 = getWidth();
            float pxFromDp2 = ViewUtils.dpToPx(this, 18);
            float height2 = getHeight() - ViewUtils.dpFloatToPx(this, 1.0f);
            canvas.drawRect(width, height, (width2 + pxFromDp2) / f, height2, paint);
        }
    }
}
