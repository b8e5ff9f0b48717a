/*
 * Builds an emoji panel with a row of CategoryTab views on top. Below it is a swipeable frame
 * holding a scrolling grid of emoji cells, with back and delete buttons overlaid at its bottom
 * corners. selectCategory updates selectedCategory, refreshes the recent list when that category
 * is chosen, then redraws the tabs and rebuilds the grid, but only once a Theme is stored in
 * colors. renderEmojis rebuilds only when the pair of category index and width changes, drops
 * emojis the default Paint cannot draw, and caches both glyph checks and filtered category lists.
 * Swipes handled in SwipeFrameLayout come back through selectCategory.
 */
package app.emoji;

import android.content.ContextWrapper;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.action.EmojiCategory;
import app.action.Params;
import app.action.Theme;
import app.bridge.ActionRunnable;
import keyboard.ActionHandler;
import keyboard.DelegatingAction;
import keyboard.EditorEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

public final class EmojiPickerView extends LinearLayout {
   public static final List SKIN_TONES =
         CollectionsKt.listOf(new String[]{"\uD83C\uDFFB", "\uD83C\uDFFC", "\uD83C\uDFFD", "\uD83C\uDFFE", "\uD83C\uDFFF"});
   public final ArrayList categories;
   public final ActionHandler categoryProvider;
   public final LinearLayout tabRow;
   public final LinearLayout gridLayout;
   public final ScrollView scrollView;
   public final SwipeFrameLayout pagerFrame;
   /**
    * Index into categories; the tabs and the grid both read it.
    */
   public int selectedCategory;
   /**
    * Filtered list for the "recent" category. It is replaced on each selectCategory call for that
    * category and starts as an empty list.
    */
   public Object currentEmojis;
   public final Paint glyphChecker;
   /**
    * Maps each emoji string to whether glyphChecker can draw it. Entries are never removed, so
    * each string is checked once.
    */
   public final HashMap glyphCache;
   /**
    * Maps a category index to its filtered emoji list; the "recent" category is not stored here
    * because its content is rebuilt on selection.
    */
   public final HashMap categoryCache;
   public final TextView backButton;
   public final BackspaceButton deleteButton;
   public final EditorEventHandler variantStore;
   public final C.a_2 recentEmojis;
   public final C.l_2 searchIndex;
   public String searchQuery;
   public final C.p_2 variantsProvider;
   public final DelegatingAction flagSource;
   public final C.l_2 skinToneLookup;
   public Theme colors;
   /**
    * Non-null while a popup is attached to pagerFrame; SwipeFrameLayout does not intercept swipes
    * while it is set.
    */
   public LinearLayout popupLayout;
   public final PanelTouchListener touchListener;
   /**
    * The (selectedCategory, width) pair of the last built grid; null forces the next renderEmojis
    * call to rebuild.
    */
   public kotlin.Pair lastRenderKey;
   public final Params params;
   public TextView popupLabel;

   public EmojiPickerView(
         ContextWrapper contextWrapper,
         Params params,
         ArrayList arrayList,
         ActionHandler actionHandler,
         EditorEventHandler editorEventHandler,
         C.a_2 supplier,
         C.l_2 function,
         C.l_2 function2,
         C.p_2 binaryCallback,
         DelegatingAction delegatingAction) {
      super(contextWrapper);
      this.params = params;
      this.categories = arrayList;
      this.categoryProvider = actionHandler;
      this.variantStore = editorEventHandler;
      this.recentEmojis = supplier;
      this.searchIndex = function;
      this.skinToneLookup = function2;
      this.variantsProvider = binaryCallback;
      this.flagSource = delegatingAction;
      LinearLayout linearLayout = new LinearLayout(contextWrapper);
      linearLayout.setOrientation(0);
      linearLayout.setGravity(16);
      this.tabRow = linearLayout;
      LinearLayout linearLayout2 = new LinearLayout(contextWrapper);
      linearLayout2.setOrientation(1);
      this.gridLayout = linearLayout2;
      ScrollView scrollView = new ScrollView(contextWrapper);
      scrollView.setVerticalScrollBarEnabled(false);
      this.scrollView = scrollView;
      this.pagerFrame = new SwipeFrameLayout(contextWrapper, this);
      // Starts on the second category when there are at least two, otherwise on the first.
      this.selectedCategory = arrayList.size() > 1 ? 1 : 0;
      this.currentEmojis = EmptyList.INSTANCE;
      this.glyphChecker = new Paint();
      this.glyphCache = new HashMap();
      this.categoryCache = new HashMap();
      setOrientation(1);
      // The tab row spans the full width at params.emojiCategoryBarDp high; pagerFrame below takes
      // the remaining height through height 0 and weight 1.
      addView(linearLayout, new LayoutParams(-1, ViewUtils.dpToPx(this, params.emojiCategoryBarDp)));
      linearLayout2.setPadding(ViewUtils.dpToPx(this, 8), 0, ViewUtils.dpToPx(this, 8), 0);
      scrollView.addView(linearLayout2, new ViewGroup.LayoutParams(-1, -2));
      pagerFrame.addView(scrollView, new FrameLayout.LayoutParams(-1, -1));
      addView(pagerFrame, new LayoutParams(-1, 0, 1.0f));
      TextView textView = new TextView(getContext());
      textView.setText("\u8FD4\u56DE");
      textView.setGravity(17);
      textView.setTextSize(1, 15.0f);
      textView.setContentDescription("\u8FD4\u56DE\u6587\u5B57\u952E\u76D8");
      textView.setOnClickListener(new KeyActionListener(this, 0));
      this.backButton = textView;
      this.deleteButton = new BackspaceButton(this);
      TextView textView2 = this.backButton;
      // Gravity 8388691 is bottom|start, so the back button sits in the bottom-start corner; the
      // delete button below uses bottom|end (8388693).
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewUtils.dpToPx(this, 56), ViewUtils.dpToPx(this, 40), 8388691);
      layoutParams.bottomMargin = ViewUtils.dpToPx(this, 8);
      pagerFrame.addView(textView2, layoutParams);
      BackspaceButton backspaceButton = this.deleteButton;
      FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewUtils.dpToPx(this, 56), ViewUtils.dpToPx(this, 40), 8388693);
      layoutParams2.bottomMargin = ViewUtils.dpToPx(this, 8);
      pagerFrame.addView(backspaceButton, layoutParams2);
      this.searchQuery = "";
      // Shared by every emoji cell built in renderEmojis.
      this.touchListener = new PanelTouchListener(this);
   }

   /**
    * Needs a laid-out width. A zero or negative width returns without building anything, so a
    * later call is needed.
    */
   public final void renderEmojis(Theme theme) {
      int width = getWidth();
      Integer k = width <= 0 ? null : width;
      if (k == null) return;
      int intValue = k.intValue();
      kotlin.Pair nVar = this.lastRenderKey;
      Integer j = this.selectedCategory;
      kotlin.Pair newNVar = new kotlin.Pair(j, intValue);
      // Skip rebuilding when category and width are unchanged
      if (Objects.equals(nVar, newNVar)) return;
      List emojis;
      // The recent category uses the list prepared by selectCategory; other categories are
      // filtered once and served from categoryCache afterwards.
      if (((EmojiCategory) this.categories.get(this.selectedCategory)).id.equals("recent")) {
         emojis = (List) this.currentEmojis;
      } else {
         Integer key = this.selectedCategory;
         Object cached = this.categoryCache.get(key);
         if (cached == null) {
            // Keep only emojis the font can render
            ArrayList filtered = new ArrayList();
            cached = filtered;
            for (Object emoji : ((EmojiCategory) this.categories.get(this.selectedCategory)).emojis) {
               if (supportsEmoji((String) emoji)) {
                  filtered.add(emoji);
               }
            }
            this.categoryCache.put(key, cached);
         }
         emojis = (List) cached;
      }
      Integer j2 = this.selectedCategory;
      // The key is stored before the empty check, so an empty category also counts as rendered for
      // this width.
      this.lastRenderKey = new kotlin.Pair(j2, intValue);
      // Any popup belongs to the old grid, so it is removed before the cells are replaced, and
      // scrolling returns to the top.
      clearPopup();
      this.scrollView.scrollTo(0, 0);
      LinearLayout linearLayout = this.gridLayout;
      linearLayout.removeAllViews();
      if (emojis.isEmpty()) {
         TextView textView = new TextView(getContext());
         textView.setText("\u5E38\u7528\u8868\u60C5\u4F1A\u51FA\u73B0\u5728\u8FD9\u91CC");
         textView.setGravity(17);
         textView.setTextSize(1, 13.0f);
         textView.setTextColor(theme.colorOf("secondaryText"));
         int pxFromDp = ViewUtils.dpToPx(textView, 48);
         textView.setPadding(0, pxFromDp, 0, 0);
         linearLayout.addView(textView);
         return;
      }
      // Cell height is one eighth of the width minus the 8-dp padding on each side: a width of
      // 1080 with 8 dp = 24 px gives (1080 - 48) / 8 = 129 px. Cell widths come from equal
      // weights.
      int pxFromDp2 = (intValue - (ViewUtils.dpToPx(this, 8) * 2)) / 8;
      // Each list returned by CollectionsKt.chunked becomes one row.
      Iterator it = CollectionsKt.chunked(emojis, 8).iterator();
      while (it.hasNext()) {
         List list = (List) it.next();
         LinearLayout linearLayout2 = new LinearLayout(getContext());
         Iterator it2 = list.iterator();
         while (it2.hasNext()) {
            String str = (String) it2.next();
            TextView textView2 = new TextView(getContext());
            textView2.setText(str);
            textView2.setGravity(17);
            textView2.setTextSize(1, 26.0f);
            textView2.setContentDescription(str);
            textView2.setOnClickListener(new CandidateClickListener(this, str, 0));
            textView2.setOnLongClickListener(new CandidatePopupListener(this, str, textView2));
            textView2.setOnTouchListener(this.touchListener);
            linearLayout2.addView(textView2, new LayoutParams(0, pxFromDp2, 1.0f));
         }
         // Pad the last row so cells keep the same width
         int size = 8 - list.size();
         // For example, 21 emojis give rows of 8, 8 and 5, so the last row gets 3 empty spacer
         // views.
         for (int i = 0; i < size; i++) {
            linearLayout2.addView(new View(getContext()), new LayoutParams(0, pxFromDp2, 1.0f));
         }
         linearLayout.addView(linearLayout2, new LayoutParams(-1, -2));
      }
      // A 52-dp blank row at the end lets the last emoji row scroll clear of the back and delete
      // buttons, which take 40 dp plus an 8-dp margin at the bottom of pagerFrame.
      linearLayout.addView(new View(getContext()), new LayoutParams(-1, ViewUtils.dpToPx(this, 52)));
   }

   /**
    * Tabs are recreated only when their count differs from the category count, but every tab is
    * invalidated so a changed selectedCategory redraws its colour and underline.
    */
   public final void updateTabs() {
      LinearLayout linearLayout = this.tabRow;
      if (linearLayout.getChildCount() != this.categories.size()) {
         linearLayout.removeAllViews();
         int size = this.categories.size();
         for (int i = 0; i < size; i++) {
            CategoryTab categoryTab = new CategoryTab(this, i);
            LayoutParams layoutParams = new LayoutParams(0, -1, 1.0f);
            linearLayout.addView(categoryTab, layoutParams);
         }
      }
      int childCount = linearLayout.getChildCount();
      for (int i2 = 0; i2 < childCount; i2++) {
         linearLayout.getChildAt(i2).invalidate();
      }
   }

   /**
    * Results come from Paint.hasGlyph on a default Paint and are memoised in glyphCache; a string
    * not yet cached is checked and stored on first use.
    */
   public final boolean supportsEmoji(String str) {
      Map map = this.glyphCache;
      Object obj = map.get(str);
      if (obj == null) {
         obj = Boolean.valueOf(this.glyphChecker.hasGlyph(str));
         map.put(str, obj);
      }
      return ((Boolean) obj).booleanValue();
   }

   /**
    * Leaves the frame untouched when no popup is shown; both popup fields end up null either way.
    */
   public final void clearPopup() {
      LinearLayout linearLayout = this.popupLayout;
      if (linearLayout != null) {
         this.pagerFrame.removeView(linearLayout);
      }
      this.popupLayout = null;
      this.popupLabel = null;
   }

   public final void selectCategory(int index) {
      this.selectedCategory = index;
      // Recent emojis are re-read and filtered on every selection of this category. lastRenderKey
      // is cleared so the grid rebuilds even when the index and width are unchanged.
      if (((EmojiCategory) this.categories.get(index)).id.equals("recent")) {
         Iterable<String> iterable = (Iterable<String>) this.recentEmojis.a();
         ArrayList arrayList = new ArrayList();
         for (String string : iterable) {
            if (supportsEmoji(string)) {
               arrayList.add(string);
            }
         }
         this.currentEmojis = arrayList;
         this.lastRenderKey = null;
      }
      // Without a Theme only the state changes; nothing is drawn until colors is set.
      Theme theme = this.colors;
      if (theme != null) {
         updateTabs();
         renderEmojis(theme);
      }
   }

   /**
    * Maps a touch on view to a column of 40-dp cells in linearLayout, returning 0 to 5 or -1. view
    * must be a descendant of pagerFrame, and linearLayout's left and top are read as if pagerFrame
    * were its parent.
    */
   public final int getTouchedIndex(LinearLayout linearLayout, View view, MotionEvent event) {
      Rect rect = new Rect(0, 0, 0, 0);
      // Converts view's origin into pagerFrame coordinates. Adding the event position, which is
      // relative to view, and subtracting linearLayout's position gives the touch relative to
      // linearLayout.
      this.pagerFrame.offsetDescendantRectToMyCoords(view, rect);
      float left = rect.left + event.getX() - linearLayout.getLeft();
      float top = rect.top + event.getY() - linearLayout.getTop();
      // Touches up to 20 dp above or below the layout are still accepted; farther ones return -1.
      if (top < -ViewUtils.dpToPx(this, 20) || top > linearLayout.getHeight() + ViewUtils.dpToPx(this, 20)) return -1;
      // For example, with 40 dp = 120 px, a touch 250 px from the layout's left edge gives column
      // 2, and 720 px or more gives 6, which is rejected.
      int pxFromDp = (int) (left / ViewUtils.dpToPx(this, 40));
      // The left < 0 test is needed because the int cast truncates toward zero: -50 / 120 would
      // otherwise give column 0.
      if (left < 0.0f || pxFromDp < 0 || pxFromDp >= 6) return -1;
      return pxFromDp;
   }

   @Override
   public final void onSizeChanged(int i, int i2, int i3, int i4) {
      super.onSizeChanged(i, i2, i3, i4);
      // The work is posted to the view's message queue instead of running inside the size-change
      // callback.
      post(new ActionRunnable(9, this));
   }
}
