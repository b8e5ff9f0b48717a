/*
 * Builds and drives the keyboard's quick panel. It has a header with a back button and title, a
 * horizontally paged grid of ToolButton tiles with page dots, and a choice list that replaces the
 * grid for keyboard scheme or theme selection. setMode switches between the grid (null) and a
 * choice page. applyTheme stores the theme and restyles tiles and rows. Child views read theme,
 * pageIndex and pageCount from this panel, so nothing draws before applyTheme, and PagerScrollView
 * writes pageIndex.
 */
package app.emoji;

import android.content.ContextWrapper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.action.Action;
import app.action.Params;
import app.action.ShowKeyboardAction;
import app.action.Theme;
import keyboard.ActionHandler;
import keyboard.DelegatingAction;
import keyboard.EditorEventHandler;
import keyboard.SwitchTask;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Triple;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

/**
 * 快捷面板本体。
 *
 * 结构：
 * - 左上角圆形返回键（固定），旁边为二级页标题
 * - 快捷按钮：多页网格，每页 2 行 × 4 列，左右划动换页
 * - 页指示圆点（仅多页时显示）
 * - 二级选择行（键盘方案 / 键盘主题），显示时替换快捷按钮
 */
public final class QuickPanelView extends FrameLayout {
    /**
     * ToolButton uses this to draw each tile's icon.
     */
    public final ActionHandler onCommit;
    public final EditorEventHandler dispatcher;
    /**
     * Shows the message when no themes are available for the theme page.
     */
    public final ActionHandler toaster;
    /**
     * Its owner.tools supplies the theme list, the current theme id and the current keyboard
     * label.
     */
    public final SwitchTask session;
    /**
     * ToolButton calls its a() on touch down and ChoiceClickListener calls it on a row tap.
     */
    public final DelegatingAction keyHandler;
    public final LinearLayout toolRow;

    /**
     * Holds one ToolButton per ToolItem, in item order. Tile i lands on page i/8.
     */
    public final ArrayList toolTiles;

    public final int pageCount;

    public final PagerScrollView pager;
    public final PageDots pageDots;
    /**
     * Index of the current page. It stays 0 until PagerScrollView snaps elsewhere, and PageDots
     * highlights it.
     */
    public int pageIndex;
    public final LinearLayout choiceBox;

    // 键盘方案选择表（id, 名称, 副标题）
    public final List choiceSpecs;
    public final KeyboardView backButton;
    public final TextView title;
    /** null = 快捷按钮页；否则为对应的二级选择页。 */
    public PanelMode mode;
    /**
     * The rows currently in choiceBox. It is empty on the grid page, and applyTheme compares it
     * with the theme ids.
     */
    public List choiceRows;
    /**
     * Null until applyTheme runs. ToolButton, KeyboardView and PageDots skip drawing while it is
     * null.
     */
    public Theme theme;

    public QuickPanelView(ContextWrapper context, Params params,
            ActionHandler onCommit, EditorEventHandler dispatcher,
            ActionHandler toaster, SwitchTask session,
            DelegatingAction keyHandler) {
        super(context);
        Intrinsics.checkNotNullParameter(params, "params");

        this.onCommit = onCommit;
        this.dispatcher = dispatcher;
        this.toaster = toaster;
        this.session = session;
        this.keyHandler = keyHandler;

        // Defines thirteen tiles. Only the third passes a non-null state action, so it is the only
        // tile that shows an on/off state.
        List toolItems = ArraysKt.asList(new ToolItem[]{
                new ToolItem("clipboard", "\u526A\u8D34\u677F", null, new MenuActions(this, 0)),
                new ToolItem("emoji", "\u8868\u60C5", null, new MenuActions(this, 9)),
                new ToolItem("keyboard", "26\u952E\u624B\u5199", new MenuActions(this, 10),
                        new MenuActions(this, 11)),
                new ToolItem("translate", "\u6574\u53E5\u7FFB\u8BD1", null, new MenuActions(this, 12)),
                new ToolItem("numpad", "\u6570\u5B57\u952E\u76D8", null, new MenuActions(this, 13)),
                new ToolItem("keyboard", "\u952E\u76D8\u9009\u62E9", null, new MenuActions(this, 1)),
                new ToolItem("settings", "\u952E\u76D8\u4E3B\u9898", null, new MenuActions(this, 2)),
                new ToolItem("settings", "\u8BBE\u7F6E", null, new MenuActions(this, 3)),
                new ToolItem("phrases", "\u5E38\u7528\u8BED", null, new MenuActions(this, 4)),
                new ToolItem("height", "\u8C03\u8282\u952E\u76D8", null, new MenuActions(this, 5)),
                new ToolItem("globe", "\u5207\u6362\u8F93\u5165\u6CD5", null, new MenuActions(this, 6)),
                new ToolItem("float", "\u60AC\u6D6E\u952E\u76D8", null, new MenuActions(this, 7)),
                new ToolItem("phrases", "\u95EE\u9898\u53CD\u9988", null, new MenuActions(this, 8))});

        Iterable toolList = toolItems;
        KeyboardView backKey = new KeyboardView(this);
        this.backButton = backKey;

        TextView headerTitle = new TextView(context);
        headerTitle.setText("\u9009\u62E9\u952E\u76D8");
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        headerTitle.setGravity(Gravity.CENTER_VERTICAL);
        // Hidden on the grid page. setMode sets its text and shows it together with the choice
        // list.
        headerTitle.setVisibility(GONE);
        this.title = headerTitle;

        Iterable tools = toolList;
        ArrayList toolViews = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tools, 10));
        for (Object item : tools) {
            toolViews.add(new ToolButton(this, (ToolItem) item));
        }
        this.toolTiles = toolViews;
        // Pages of 8 tiles, rounded up: 13 tiles give (13 + 7) / 8 = 2 pages.
        this.pageCount = (this.toolTiles.size() + 7) / 8;

        LinearLayout toolStrip = new LinearLayout(context);
        toolStrip.setOrientation(LinearLayout.HORIZONTAL);
        this.toolRow = toolStrip;
        this.pager = new PagerScrollView(this);
        this.pageDots = new PageDots(this);

        LinearLayout choiceRowLayoutBox = new LinearLayout(context);
        choiceRowLayoutBox.setOrientation(LinearLayout.VERTICAL);
        choiceRowLayoutBox.setVisibility(GONE);
        this.choiceBox = choiceRowLayoutBox;

        // Keyboard scheme choices as (id, name, subtitle). The id is what each ChoiceRow reports
        // to its callback and what applyTheme matches against getLabel.
        Triple[] specArray = {
            new Triple("full", "26 键 · 全拼", "和电脑键盘一样，打完整拼音"),
            new Triple("shuangpin", "26 键 · 双拼", "声母韵母各一键"),
            new Triple("t9", "九键", "键位更大，适合单手输入")
        };
        List specs = ArraysKt.asList(specArray);
        this.choiceSpecs = specs;

        // Starts with no rows, matching the grid page that the panel opens on.
        this.choiceRows = EmptyList.INSTANCE;

        this.setContentDescription("快捷面板");

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        // 顶栏：左侧圆形返回键，其后为标题。
        LinearLayout headerRow = new LinearLayout(context);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);

        // The header row is 44dp tall: a 36dp square back button with a 4dp start margin, then the
        // title taking the remaining width through weight 1.
        ViewGroup.MarginLayoutParams backParams = new LinearLayout.LayoutParams(
                ViewUtils.dpToPx(this, 36), ViewUtils.dpToPx(this, 36));
        backParams.setMarginStart(ViewUtils.dpToPx(this, 4));
        headerRow.addView(backKey, backParams);

        ViewGroup.MarginLayoutParams titleParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        titleParams.setMarginStart(ViewUtils.dpToPx(this, 12));
        headerRow.addView(headerTitle, titleParams);
        root.addView(headerRow,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(this, 44)));

        // 每页 2 行 × 4 列 = 8 格，左右划动换页；不足的格子用空白占位。
        for (int page = 0; page < this.pageCount; page++) {
            LinearLayout pageColumn = new LinearLayout(context);
            pageColumn.setOrientation(LinearLayout.VERTICAL);

            for (int row = 0; row < 2; row++) {
                LinearLayout rowLayout = new LinearLayout(context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                for (int col = 0; col < 4; col++) {
                    // Fills each page row by row: index = page*8 + row*4 + col. Page 1, row 1, col
                    // 0 is index 12, the last tile. Col 1 gives 13, past the end, so getOrNull
                    // returns null and a blank View keeps the columns evenly sized.
                    View tile = (ToolButton) CollectionsKt.getOrNull(this.toolTiles, row * 4 + page * 8 + col);
                    if (tile == null) tile = new View(context);

                    ViewGroup.MarginLayoutParams tileParams = new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    int margin = ViewUtils.dpToPx(this, 5);
                    // Every tile gets a 5dp margin on all four sides inside its equal-weight cell.
                    tileParams.setMargins(margin, margin, margin, margin);
                    rowLayout.addView(tile, tileParams);
                }

                // The two rows share the page height equally through height 0 and weight 1.
                pageColumn.addView(rowLayout,
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
            }

            // Page columns are added at zero width. PagerScrollView's snapping treats one scroll
            // view width as one page.
            toolStrip.addView(pageColumn,
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        PagerScrollView scrollView = this.pager;
        // The strip wraps its content width so it can grow wider than the viewport and scroll.
        scrollView.addView(toolStrip,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The pager and choiceBox both take weight 1. setMode shows only one of them, so the
        // visible one fills the space below the header.
        root.addView(scrollView,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        LinearLayout.LayoutParams dotsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(this, 14));
        dotsParams.bottomMargin = ViewUtils.dpToPx(this, 2);
        root.addView(this.pageDots, dotsParams);
        // With a single page the dots are hidden. Here 13 tiles give 2 pages, so they show.
        this.pageDots.setVisibility(this.pageCount > 1 ? VISIBLE : GONE);

        root.addView(choiceRowLayoutBox,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        addView(root,
                new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the views in choiceBox with the given rows and records them in choiceRows. Each row
     * gets an equal share of the height, with 5dp side margins and 4dp vertical margins. An empty
     * list just clears the box.
     */
    private void setChoiceRows(List rows) {
        ViewGroup box = this.choiceBox;
        box.removeAllViews();
        this.choiceRows = rows;

        Iterable rowList = rows;
        for (Object row : rowList) {
            ChoiceRow choiceRow = (ChoiceRow) row;
            ViewGroup.MarginLayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
            rowParams.setMargins(
                    ViewUtils.dpToPx(this, 5), ViewUtils.dpToPx(this, 4),
                    ViewUtils.dpToPx(this, 5), ViewUtils.dpToPx(this, 4));
            box.addView(choiceRow, rowParams);
        }
    }

    /**
     * Stores the theme and restyles the title, back button, every tile and, on a choice page, its
     * rows. Calling it again refreshes tile on/off states and selected rows from their current
     * sources. setMode calls it after rebuilding rows.
     */
    public final void applyTheme(Theme theme) {
        Intrinsics.checkNotNullParameter(theme, "theme");
        this.theme = theme;

        this.title.setTextColor(theme.colorOf("primaryText"));
        this.backButton.invalidate();

        // 工具格：按开关状态更新选中态与无障碍描述
        Iterable tiles = this.toolTiles;
        for (Object tile : tiles) {
            ToolButton toolTile = (ToolButton) tile;
            ToolItem tool = toolTile.tool;

            Object stateObj;
            // Tiles without a state action get no selected state and no on/off suffix in their
            // description.
            if (tool.action == null) {
                stateObj = null;
            } else {
                stateObj = tool.action.a();
            }
            Boolean isActive;
            if (stateObj == null) {
                isActive = null;
            } else {
                isActive = (Boolean) stateObj;
            }
            // Comparing with TRUE treats both null and false as not selected.
            boolean isActiveFlag = Intrinsics.areEqual(isActive, Boolean.TRUE);

            toolTile.setSelected(isActiveFlag);

            String tapHint;
            if (isActive == null) {
                tapHint = "";
            } else {
                // For the one stateful tile, a true state gives its label followed by "，已开启", and
                // false gives "，已关闭".
                tapHint = isActiveFlag ? "，已开启" : "，已关闭";
            }

            toolTile.setContentDescription(tool.label + tapHint);
            toolTile.invalidate();
        }
        this.pageDots.invalidate();

        // On the theme page, rows are rebuilt only when the available theme ids differ from the
        // shown row ids. Otherwise the existing rows are kept and only recolored below.
        if (this.mode == PanelMode.THEME) {
            List current = this.session.owner.tools.getItems();
            Iterable themeIdsIter = current;
            ArrayList themeIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(themeIdsIter, 10));
            Iterator rowIter = themeIdsIter.iterator();
            while (rowIter.hasNext()) {
                themeIds.add(((Theme) rowIter.next()).id);
            }

            Iterable rows = this.choiceRows;
            ArrayList rowIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rows, 10));
            Iterator rowsIter = rows.iterator();
            while (rowsIter.hasNext()) {
                rowIds.add(((ChoiceRow) rowsIter.next()).id);
            }

            // List equality compares order as well as ids, so a reordered theme list also triggers
            // a rebuild.
            if (!themeIds.equals(rowIds)) {
                setChoiceRows(buildChoices(current));
            }
        }

        // Theme rows are matched against getCurrentId and scheme rows against getLabel. On the
        // grid page choiceRows is empty, so the loop below does nothing.
        String selectedId;
        if (this.mode == PanelMode.THEME) {
            selectedId = this.session.owner.tools.getCurrentId();
        } else {
            selectedId = this.session.owner.tools.getLabel();
        }

        Iterable choiceRowsList = this.choiceRows;
        for (Object choiceRowObj : choiceRowsList) {
            ChoiceRow choiceRow = (ChoiceRow) choiceRowObj;
            boolean isSelected = Intrinsics.areEqual(choiceRow.id, selectedId);
            choiceRow.nameView.setTextColor(theme.colorOf("primaryText"));
            choiceRow.descView.setTextColor(theme.colorOf("secondaryText"));

            // A selected row gets the selected color and a 2dp border. Other rows get a 1dp border
            // in secondaryText at 40% opacity, the same scheme ToolButton uses for its frame.
            choiceRow.setBackground(
                    ViewUtils.createRoundedBackground(
                            theme.colorOf("functionKeyBackground"),
                            ViewUtils.dpFloatToPx(choiceRow, 12.0f),
                            isSelected ? theme.colorOf("selected") : theme.colorWithOpacity("secondaryText", 0.4f),
                            ViewUtils.dpToPx(choiceRow, isSelected ? 2 : 1)));
            choiceRow.setSelected(isSelected);
        }
    }

    /**
     * Passes ShowKeyboardAction to dispatcher first and then the given event, in that order.
     */
    public final void dispatch(Action event) {
        ShowKeyboardAction showKeyboard = ShowKeyboardAction.INSTANCE;
        this.dispatcher.b(showKeyboard);
        this.dispatcher.b(event);
    }

    /**
     * Switches between the tile grid (null) and a choice page. KEYBOARD builds rows from
     * choiceSpecs, each with a TextInputAction(this, 0). THEME builds rows from the session's
     * theme list through buildChoices, each with a TextInputAction(this, 1).
     */
    public final void setMode(PanelMode mode) {
        List items;
        if (mode == PanelMode.THEME) {
            items = this.session.owner.tools.getItems();
        } else {
            items = EmptyList.INSTANCE;
        }

        // With no themes available, a toast is shown and the method returns before mode is
        // assigned, so the panel stays where it was.
        if (mode == PanelMode.THEME && items.isEmpty()) {
            this.toaster.invoke("主题暂不可用，请重试", null);
            return;
        }

        this.mode = mode;

        // A non-null mode means a choice page is open.
        boolean inSubpage = this.mode != null;
        List rowList;

        if (this.mode == null) {
            rowList = EmptyList.INSTANCE;
        } else {
            PanelMode modeVal = this.mode;

            if (modeVal == PanelMode.THEME) {
                rowList = buildChoices(items);
            } else if (modeVal == PanelMode.KEYBOARD) {
                Iterable specsIter = this.choiceSpecs;
                ArrayList result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(specsIter, 10));
                Iterator specIter = specsIter.iterator();
                while (specIter.hasNext()) {
                    Triple spec = (Triple) specIter.next();
                    String schemeId = (String) spec.getFirst();
                    String name = (String) spec.getSecond();
                    String desc = (String) spec.getThird();
                    ChoiceRow row = new ChoiceRow(
                            this, schemeId, name, desc, new TextInputAction(this, 0));
                    result.add(row);
                }
                rowList = result;
            } else {
                throw new NoWhenBranchMatchedException();
            }
        }

        setChoiceRows(rowList);

        String headerText;
        // The grid page also gets "选择键盘", but the title is hidden there.
        if (this.mode == PanelMode.THEME) {
            headerText = "选择键盘主题";
        } else {
            headerText = "选择键盘";
        }
        this.title.setText(headerText);

        this.choiceBox.setVisibility(inSubpage ? VISIBLE : GONE);
        // The title is visible exactly when the choice list is.
        this.title.setVisibility(this.choiceBox.getVisibility());

        this.pager.setVisibility(inSubpage ? GONE : VISIBLE);
        // The dots stay hidden on choice pages, and also for a single page, as in the constructor.
        this.pageDots.setVisibility(inSubpage || this.pageCount <= 1 ? GONE : VISIBLE);

        String backHint;
        if (inSubpage) {
            backHint = "返回快捷面板";
        } else {
            backHint = "返回键盘";
        }
        this.backButton.setContentDescription(backHint);

        // New rows are colored only if a theme is already set. Otherwise the next applyTheme
        // styles them.
        Theme currentTheme = this.theme;
        if (currentTheme != null) {
            applyTheme(currentTheme);
        }
    }

    /**
     * Turns each Theme into a ChoiceRow keyed by its id. Five known ids get a Chinese display name
     * and any other id is shown as is. The subtitle is empty, so ChoiceRow shows only the name.
     */
    public final ArrayList buildChoices(List options) {
        Iterable optionsIter = options;
        ArrayList result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(optionsIter, 10));
        Iterator iter = optionsIter.iterator();
        while (iter.hasNext()) {
            Theme theme = (Theme) iter.next();
            String themeId = theme.id;

            String displayName;
            switch (themeId) {
                case "white":
                    displayName = "白";
                    break;
                case "black":
                    displayName = "黑";
                    break;
                case "white-pink":
                    displayName = "白粉";
                    break;
                case "black-pink":
                    displayName = "黑粉";
                    break;
                case "retro":
                    displayName = "复古终端";
                    break;
                default:
                    displayName = themeId;
                    break;
            }

            ChoiceRow row = new ChoiceRow(
                    this, themeId, displayName, "", new TextInputAction(this, 1));
            result.add(row);
        }
        return result;
    }

}
