/*
 * Turns a LayoutSpec and KeyboardState into a drawn key grid, and turns touch, hover and
 * accessibility input into actions. updateKeyLayout caches one KeyPlacement per key; keyIndexAt,
 * onDraw and the accessibility methods build that cache on demand and address keys by their index
 * in it. Each finger gets a KeyState in activePointers. Its delayed repeat, hold and trackpad
 * tasks are posted on the main Handler with that KeyState as token, so finishPointer drops them
 * together. Actions go through the ActionHandler named by a binding's behaviour, with
 * eventDispatcher as the emit function. Accessibility treats each key cell as a virtual view whose
 * id is index × 8 + cell.
 */
package actions;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeProvider;

import app.action.BackspaceEvent;
import app.action.CancelEvent;
import app.action.ClearAction;
import app.action.ClearEvent;
import app.action.ConfirmEvent;
import app.action.CursorMoveEvent;
import app.action.EnterEvent;
import app.action.Ink;
import app.action.InkStart;
import app.action.KeyPress;
import app.action.KeyboardState;
import app.action.LockState;
import app.action.MoveCursor;
import app.action.MoveCursorLines;
import app.action.MovePopup;
import app.action.OpenPanel;
import app.action.Params;
import app.action.SetShift;
import app.action.ShuangpinTable;
import app.action.Stroke;
import app.action.TabEvent;
import app.action.Theme;
import app.action.Touch;
import app.action.VoiceEndEvent;
import app.dict.WordListKt;
import app.input.ActionHandler;
import app.io.UpdateHelper;
import app.keyboard.spec.KeyBinding;
import app.keyboard.spec.KeySpec;
import app.keyboard.spec.LayoutSpec;
import app.keyboard.spec.RowSpec;

import keyboard.EngineStatusCallback;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import model.ScoreSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The key grid: lays out the rows of the active layout, draws the keys and turns touches into key
 * bindings. Taps run the tap binding's onPress when the finger lifts; a hold runs the hold
 * binding (KeyTask kind 2), backspace repeats (kind 0), a held space key locks into a trackpad
 * (kind 1), and an upward swipe runs the swipeUp binding.
 */
public final class KeyboardView extends View {
    /** Tap behaviours whose keys show the preview bubble while pressed. */
    public static final Set<String> KEY_NAMES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("input", "inputAlt", "t9Key")));
    /**
     * Shared by every instance; the static block below fills it once, and after that it is only
     * read.
     */
    private static final HashMap<String, ActionHandler> HANDLERS = new HashMap<>();

    static {
        // Order matters: each name's position becomes its handler kind, so inserting or reordering
        // names changes which branch every behaviour runs.
        String[] behaviors = {"backspace", "copyAll", "enter", "inputAlt", "input", "openPanel", "popup", "reset",
                "shift", "space", "switchLanguage", "switchSlot", "t9Key", "t9Separator", "voice"};
        // The index is the handler kind; "voice" falls to the handler's default branch.
        for (int i = 0; i < behaviors.length; i++) {
            HANDLERS.put(behaviors[i], new ActionHandler(i));
        }
    }

    public final ContextWrapper wrapper;
    public final Params params;
    public final IconRenderer iconRenderer;
    /** Tap behaviour to a function of the theme giving the key's background colour. */
    public final Map keyRoles;
    /** Receives every action the keys emit. */
    public final Function1 actionHandler;
    /** Key press haptics. */
    public final Function0 feedback;
    /** The emit function handed to the handlers: notes shift locks as gesture "17", then forwards. */
    public final C.l_2 eventDispatcher;
    /**
     * Runs on the main looper, so posted KeyTasks reach the view on the UI thread. Each task is
     * posted with its pointer's KeyState as token.
     */
    public final Handler handler;
    /**
     * Keyed by MotionEvent pointer id. Each KeyState's pointerId field is used as the index of its
     * key in placements, not as the pointer id.
     */
    public final SparseArray<KeyState> activePointers = new SparseArray<>();
    /**
     * An empty list means not laid out yet; updateKeyLayout fills it only while it is empty.
     */
    public List<KeyPlacement> placements = Collections.emptyList();
    /** Rects of the open popup's options, in this view's coordinates. */
    public List<RectF> swipeZones = Collections.emptyList();
    /**
     * Read lazily by updateKeyLayout, metricsFor and drawing. A new value reaches the grid only
     * once placements is empty again, as onSizeChanged makes it; otherwise the old keys stay.
     */
    public LayoutSpec layout;
    /**
     * While null, taps do nothing, onDraw draws nothing and labels fall back to the raw key label.
     */
    public KeyboardState inputState;
    public Theme theme;
    /**
     * When set, letter keys of the Chinese 26-key layout draw their shuangpin initial and finals
     * and hide hint2 and hintLabel.
     */
    public ShuangpinTable shuangpin;
    public boolean systemFont;
    /** Id of the key whose voice input accessibility has started, or null. */
    public String hintText;
    /** Gesture ids as they are used. */
    public Function1 onGesture;
    /** (rect, label) shows the key preview bubble; (null, null) hides it. */
    public Function2 onKeyPreview;
    /** Offset of a letter tap from its key centre, in key widths and heights. */
    public Function2 onTouchOffset;
    /** Offered touches that start above the first row; returning true takes the whole gesture. */
    public Function1 aboveKeys;
    private boolean voiceLive;
    private boolean voiceSystem;
    private boolean handwriting;
    private boolean spaceSwipeTranslate;
    private boolean pinyinHotZones;
    private boolean letterSwipeUp;
    private boolean letterHold;
    private boolean keySymbols = true;
    private boolean zhUppercase;
    private String pinyinSchemeLabel;
    private float keyTextScale = 1f;
    private KeyboardMetrics metrics;
    private KeyboardAccessibilityProvider accessibility;
    /**
     * Pointer id whose key preview bubble is showing, or -1 when none; only that pointer's
     * clearPreview hides it.
     */
    private int previewPointer = -1;
    /**
     * Last option sent with MovePopup. Integer.MIN_VALUE is below any value popupIndexAt returns,
     * so the first move over a popup always sends one.
     */
    private int popupIndex = Integer.MIN_VALUE;
    /**
     * Uptime of the last single shift tap. It is set to 0 after a double tap, so the next tap
     * starts a new pair.
     */
    private long lastShiftTap;
    /**
     * True while a gesture that started above the keys belongs to aboveKeys; every event goes
     * there until UP or CANCEL.
     */
    private boolean forwarding;
    /**
     * Virtual id announced by the last hover enter, or -1 when none.
     */
    private int hoverId = -1;
    /**
     * Pointer id currently drawing handwriting ink, or -1 when none. That pointer's moves add to
     * inkPoints instead of acting on keys.
     */
    private int inkPointer = -1;
    /**
     * Points of the live stroke. They are drawn over the keys and handed on as a Stroke when the
     * finger lifts.
     */
    private final ArrayList<Touch> inkPoints = new ArrayList<>();
    /** Touches of the letters typed in the current Chinese composition, handed on with ink. */
    private final ArrayList<Touch> typedTouches = new ArrayList<>();
    /**
     * Distance in pixels a finger must travel from its down point before it counts as moved.
     */
    private final int touchSlop;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private final RectF scratch = new RectF();
    /**
     * Weight 100 sans-serif on API 28 and later; the thin family by name on older systems.
     */
    private final Typeface thinTypeface;

    public KeyboardView(ContextWrapper context, Params params, IconRenderer iconRenderer, Map keyRoles,
                        Function1 actionHandler, Function0 feedback) {
        super(context);
        this.wrapper = context;
        this.params = params;
        this.iconRenderer = iconRenderer;
        this.keyRoles = keyRoles;
        this.actionHandler = actionHandler;
        this.feedback = feedback;
        this.eventDispatcher = new app.handwriting.ActionHandler(8, this);
        this.handler = new Handler(Looper.getMainLooper());
        // No-op until a listener is assigned, so gestures can be reported without null checks.
        this.onGesture = new Function1() {
            @Override
            public Object invoke(Object id) {
                return Unit.INSTANCE;
            }
        };
        this.onKeyPreview = new EngineStatusCallback(7);
        this.onTouchOffset = new EngineStatusCallback(8);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.thinTypeface = Build.VERSION.SDK_INT >= 28
                ? Typeface.create(Typeface.SANS_SERIF, 100, false)
                : Typeface.create("sans-serif-thin", Typeface.NORMAL);
    }

    // ---------------------------------------------------------------- settings

    public final void setHandwriting(boolean on) {
        // Only touch handling reads this, so no redraw is needed; the setters that change drawing
        // call invalidate.
        this.handwriting = on;
    }

    public final void setSpaceSwipeTranslate(boolean on) {
        this.spaceSwipeTranslate = on;
    }

    public final void setPinyinHotZones(boolean on) {
        this.pinyinHotZones = on;
    }

    public final void setPinyinSchemeLabel(String label) {
        this.pinyinSchemeLabel = label;
        invalidate();
    }

    public final void setLetterSwipeUp(boolean on) {
        this.letterSwipeUp = on;
    }

    public final void setLetterHold(boolean on) {
        this.letterHold = on;
    }

    public final void setKeySymbols(boolean on) {
        this.keySymbols = on;
        invalidate();
    }

    public final void setSystemFont(boolean on) {
        this.systemFont = on;
        invalidate();
    }

    public final void setZhUppercase(boolean on) {
        this.zhUppercase = on;
        invalidate();
    }

    public final void setKeyTextScale(float scale) {
        this.keyTextScale = scale;
        invalidate();
    }

    /** The running voice input uses the system recogniser; it ends with the listening state. */
    public final void setVoiceSystem(boolean on) {
        this.voiceSystem = on;
        invalidate();
    }

    /** Voice input is listening: voice keys are drawn pressed. */
    public final void setVoiceLive(boolean live) {
        this.voiceLive = live;
        if (!live) {
            this.voiceSystem = false;
        }
        invalidate();
    }

    // ---------------------------------------------------------------- layout

    public final List<KeyPlacement> getPlacements() {
        return placements;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Recomputed on every measure, so a new height percent or layout kind applies after the
        // next requestLayout.
        metrics = metricsFor(width);
        // The wanted height is metrics.totalWidth plus the vertical padding; resolveSize then fits
        // it to the parent's constraint.
        int height = metrics.totalWidth + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Pointers hold key indexes into the old placements, so they are ended before the
        // placements are dropped and rebuilt for the new size.
        cancelPointers();
        placements = Collections.emptyList();
    }

    private KeyboardMetrics metricsFor(int width) {
        KeyboardState state = inputState;
        // Before a layout or state is set, the 26-key kind and the default height percent are
        // used.
        String kind = layout != null ? layout.kind : "alpha26";
        int heightPercent = state != null ? state.heightPercent : params.heightPercentDefault;
        return new KeyboardMetrics(params, density(), width, kind, heightPercent,
                getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * Places the keys of the layout when no placements are cached: rows share the height by their
     * heightScale, keys take width × (view width / rowUnits) after the row's offsetStart and
     * inset, and a key with rowSpan reaches down over the rows below it.
     */
    public final void updateKeyLayout() {
        LayoutSpec spec = layout;
        int width = getWidth();
        int height = getHeight();
        // Nothing is done when placements are cached, or when there is no layout, no size yet or
        // no rows. Callers then see the current, possibly empty, list.
        if (!placements.isEmpty() || spec == null || width <= 0 || height <= 0 || spec.rows.isEmpty()) {
            return;
        }
        // metrics is normally set by onMeasure; this covers a call that finds it still unset.
        if (metrics == null) {
            metrics = metricsFor(width);
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float contentWidth = width - left - getPaddingRight();
        float contentHeight = height - top - getPaddingBottom();
        int rowCount = spec.rows.size();
        // rowHeight is used as the vertical gap between rows, and gapHeight as the horizontal gap
        // between keys.
        float rowGap = metrics.rowHeight;
        float keyGap = metrics.gapHeight;
        float scaleSum = 0f;
        for (Object row : spec.rows) {
            scaleSum += ((RowSpec) row).heightScale;
        }
        // Rows share the height left after the gaps, in proportion to heightScale. For example,
        // 400 px with 4 rows and 8 px gaps leaves 376 px; scales 1, 1, 1 and 1.5 (sum 4.5) give
        // rows of about 83.6, 83.6, 83.6 and 125.3 px.
        float available = contentHeight - rowGap * (rowCount - 1);
        float[] rowTop = new float[rowCount];
        float[] rowHeight = new float[rowCount];
        float y = top;
        for (int r = 0; r < rowCount; r++) {
            rowTop[r] = y;
            // If every scale is zero, the rows get zero height instead of dividing by zero.
            rowHeight[r] = scaleSum > 0f ? available * ((RowSpec) spec.rows.get(r)).heightScale / scaleSum : 0f;
            y += rowHeight[r] + rowGap;
        }
        // Pixels per width unit. A 1000 px content width with rowUnits 10 gives 100 px, so a key
        // of width 1.5 is 150 px wide.
        float unit = contentWidth / params.rowUnits;
        ArrayList<KeyPlacement> result = new ArrayList<>();
        for (int r = 0; r < rowCount; r++) {
            RowSpec row = (RowSpec) spec.rows.get(r);
            // Each row starts after its offsetStart and inset, counted in the same units.
            float x = left + (row.offsetStart + row.inset) * unit;
            for (Object item : row.keys) {
                KeySpec key = (KeySpec) item;
                float keyWidth = key.width * unit;
                // Index of the last row the key covers. A rowSpan below 1 counts as 1, and the
                // span is cut at the last row, so rowSpan 5 starting on row 2 of 4 ends on row 3.
                int last = Math.min(r + Math.max(key.rowSpan, 1), rowCount) - 1;
                // Half a gap comes off each side, leaving one full gap between neighbours. The
                // bottom is that of the last spanned row, so a spanning key also covers the row
                // gaps in between.
                RectF rect = new RectF(x + keyGap / 2f, rowTop[r], x + keyWidth - keyGap / 2f, rowTop[last] + rowHeight[last]);
                result.add(new KeyPlacement(key, rect));
                // x moves by the full width, gap included. Keys in lower rows are not shifted for
                // a key spanning into them.
                x += keyWidth;
            }
        }
        placements = result;
    }

    /** Cells of a key: one per stack entry, stacked top to bottom, or the whole key. */
    public final int subRowCount(int index) {
        List stack = placements.get(index).key.stack;
        // A null or empty stack gives a single cell.
        return stack != null && !stack.isEmpty() ? stack.size() : 1;
    }

    public final int subRowIndex(int index, float y) {
        int count = subRowCount(index);
        RectF rect = placements.get(index).rect;
        // Cells split the key's height evenly: a key with top 100, height 90 and 3 cells puts y
        // 170 in cell (70 / 30) = 2. Points above or below the key are clamped to the first or
        // last cell.
        int cell = (int) ((y - rect.top) / (rect.height() / count));
        return Math.max(0, Math.min(cell, count - 1));
    }

    public static RectF subRowRect(KeyboardView view, int index, int cell) {
        RectF rect = view.placements.get(index).rect;
        // The cell's horizontal band of the key's rect, full width, split the same way as in
        // subRowIndex.
        float height = rect.height() / view.subRowCount(index);
        return new RectF(rect.left, rect.top + height * cell, rect.right, rect.top + height * (cell + 1));
    }

    /** Virtual accessibility id (key index × 8 + cell) back to (index, cell), or null. */
    public final Pair cellForIndex(int id) {
        // Ids refer to placements, so the placements are built before any id is decoded.
        updateKeyLayout();
        if (id < 0) {
            return null;
        }
        // Id 19 decodes to key 2, cell 3. Ids stay distinct only while a key has at most 8 cells.
        int index = id / 8;
        int cell = id % 8;
        // A key index past the end, or a cell beyond the key's cell count, gives null.
        if (index >= placements.size() || cell >= subRowCount(index)) {
            return null;
        }
        return new Pair(index, cell);
    }

    /**
     * The key under a point: the key whose cell (its rect plus half the gaps around it) holds the
     * point, else the nearest key. With pinyin hot zones on a Chinese 26-key layout, letter keys
     * reach hotZoneExpandDp further and function keys give up hotZoneShrinkDp. Points above the
     * first row give -1.
     */
    private int keyIndexAt(float x, float y) {
        updateKeyLayout();
        List<KeyPlacement> keys = placements;
        // No keys, or a point above the first placement, gives -1. Otherwise some key is always
        // returned, because the nearest one wins even when far away.
        if (keys.isEmpty() || y < keys.get(0).rect.top) {
            return -1;
        }
        float density = density();
        // Each key's cell grows by half the larger of the two gaps, so the cells of neighbouring
        // keys meet.
        float halfGap = metrics != null ? Math.max(metrics.gapHeight, metrics.rowHeight) / 2f : 0f;
        KeyboardState state = inputState;
        // Hot zones apply only to Chinese on the 26-key layout.
        boolean hot = pinyinHotZones && state != null && "zh".equals(state.language) && layout != null && "alpha26".equals(layout.kind);
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < keys.size(); i++) {
            KeyPlacement placement = keys.get(i);
            float grow = halfGap;
            if (hot) {
                // Letter keys grow by hotZoneExpandDp. Function keys shrink by hotZoneShrinkDp,
                // which can leave their hit area smaller than their drawn rect.
                grow += WordListKt.isLetterInput(placement.key) ? params.hotZoneExpandDp * density
                        : placement.key.isFunctionKey() ? -params.hotZoneShrinkDp * density : 0f;
            }
            RectF rect = placement.rect;
            // Distance from the grown rect along each axis; zero when the point lies within it on
            // that axis.
            float dx = Math.max(Math.max(rect.left - grow - x, x - rect.right - grow), 0f);
            float dy = Math.max(Math.max(rect.top - grow - y, y - rect.bottom - grow), 0f);
            float distance = dx * dx + dy * dy;
            if (distance == 0f) {
                // Inside more than one grown cell: the nearer centre wins.
                float cx = rect.centerX() - x;
                float cy = rect.centerY() - y;
                // Hits inside score negative, below any outside distance. A centre 10 px away
                // scores -1/101 and one 30 px away -1/901, so the first wins.
                distance = -1f / (1f + cx * cx + cy * cy);
            }
            // Strict less-than keeps the earlier key on an exact tie.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    // ---------------------------------------------------------------- bindings

    public final ActionHandler getActionHandler(String behavior) {
        // Null for a null behaviour or for a name missing from HANDLERS.
        return behavior != null ? HANDLERS.get(behavior) : null;
    }

    /** Label sent with a key press: the shown label without the display-only uppercase. */
    public final String keyLabel(KeySpec key) {
        KeyboardState state = inputState;
        // Without a state or layout, the raw label is used.
        String label = state != null && layout != null
                ? key.labelFor(layout.kind, state.language, state.shift, fieldOf(state), false, false)
                : key.label;
        // A key with no label sends its a11y text, or an empty string if that is null too.
        if (label == null) {
            label = key.a11y != null ? key.a11y : "";
        }
        return label;
    }

    /**
     * Hold binding of a key cell: the cell's stackHold entry, else the per-language hold, else
     * hold. Letter keys hold only with the letter-hold setting.
     */
    public final KeyBinding resolveLongPressAction(KeySpec key, int cell) {
        List stackHold = key.stackHold;
        // A cell's stackHold entry is checked first, so it applies even on letter keys while
        // letter hold is off.
        if (stackHold != null && cell >= 0 && cell < stackHold.size() && stackHold.get(cell) != null) {
            return (KeyBinding) stackHold.get(cell);
        }
        if (WordListKt.isLetterInput(key) && !letterHold) {
            return null;
        }
        KeyBinding binding = null;
        if (key.holdByLang != null && inputState != null) {
            // A language with no entry falls through to the plain hold binding.
            binding = (KeyBinding) key.holdByLang.get(inputState.language);
        }
        return binding != null ? binding : key.hold;
    }

    /** Swipe-up binding; letter keys swipe only with the letter-swipe setting. */
    public final KeyBinding resolveSwipeAction(KeySpec key, int cell) {
        if (WordListKt.isLetterInput(key) && !letterSwipeUp) {
            return null;
        }
        return key.swipeUp;
    }

    /** Gesture id a binding carries in its "gesture" argument, or null. */
    public static String actionCode(KeyBinding binding) {
        Object code = binding.args.get("gesture");
        return code instanceof String ? (String) code : null;
    }

    /** Press of a key's tap binding, or of its swipeUp binding with an empty label. */
    public final KeyPress createKeyEvent(int index, Touch touch, boolean swipe) {
        KeySpec key = placements.get(index).key;
        KeyBinding binding = swipe ? key.swipeUp : key.tap;
        // A key with no binding for the gesture still yields a press, with empty args.
        Map args = binding != null ? binding.args : Collections.emptyMap();
        return new KeyPress(key.id, swipe ? "" : keyLabel(key), args, touch);
    }

    /**
     * Rects for n popup options over the key with this id: popupCellDp squares of the key's
     * height in a row centred over the key, popupAboveKeyDp above it, kept popupEdgeMinDp inside
     * the view's sides and no more than popupHeadroomDp above its top.
     */
    public final List<RectF> candidateRects(String keyId, int n) {
        updateKeyLayout();
        KeyPlacement placement = null;
        for (KeyPlacement item : placements) {
            if (item.key.id.equals(keyId)) {
                placement = item;
                break;
            }
        }
        if (placement == null || n <= 0) {
            return Collections.emptyList();
        }
        float density = density();
        float cell = params.popupCellDp * density;
        float gap = params.popupCellGapDp * density;
        // Width of the whole row of options: n cells plus n - 1 gaps.
        float total = n * cell + (n - 1) * gap;
        float edge = params.popupEdgeMinDp * density;
        // The row is centred over the key, pushed left so it ends at least edge from the right
        // side, then pushed right so it starts at least edge from the left. When the row is wider
        // than the view, the left limit wins. With width 1080, edge 8, total 300 and key centre
        // 1000, left is min(850, 772) = 772.
        float left = Math.max(edge, Math.min(placement.rect.centerX() - total / 2f, getWidth() - edge - total));
        float height = placement.rect.height();
        // The options are as tall as the key and end popupAboveKeyDp above it. Negative y lies
        // above the view, down to -popupHeadroomDp.
        float top = Math.max(placement.rect.top - params.popupAboveKeyDp * density - height, -params.popupHeadroomDp * density);
        ArrayList<RectF> rects = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            float x = left + i * (cell + gap);
            rects.add(new RectF(x, top, x + cell, top + height));
        }
        return rects;
    }

    public final Object pointerToken(int pointerId) {
        // Returns the same KeyState object used as the Handler token for that pointer's posted
        // tasks; null once the pointer has ended.
        return activePointers.get(pointerId);
    }

    public final void clearPreview(int pointerId) {
        // Only the pointer that owns the bubble can hide it, so another finger lifting leaves the
        // preview alone.
        if (pointerId == previewPointer) {
            previewPointer = -1;
            onKeyPreview.invoke(null, null);
        }
    }

    /** Accessibility click: the tap of the key cell at y. */
    public final void clickKey(int index, float y) {
        updateKeyLayout();
        // An index past the current placements is ignored.
        if (index < placements.size()) {
            feedback.invoke();
            // Clicks land at the key's horizontal centre at the given y, so y picks the cell of a
            // stacked key.
            tap(index, subRowIndex(index, y), placements.get(index).rect.centerX(), y);
        }
    }

    /**
     * Runs a key's tap binding. A stacked key inputs its cell's entry. A second shift tap within
     * shiftDoubleTapMs locks shift. Letter taps report their offset and, in Chinese, keep their
     * touch for handwriting.
     */
    private void tap(int index, int cell, float x, float y) {
        KeyPlacement placement = placements.get(index);
        KeySpec key = placement.key;
        KeyBinding binding = key.tap;
        KeyboardState state = inputState;
        ActionHandler actionHandler = binding != null ? getActionHandler(binding.behavior) : null;
        // A key with no tap binding or an unknown behaviour does nothing, and so does any key
        // while there is no state.
        if (actionHandler == null || state == null) {
            return;
        }
        // A stacked key sends the text of the touched cell instead of the key label.
        String label = key.stack != null && cell < key.stack.size() && key.stack.get(cell) != null
                ? (String) key.stack.get(cell) : keyLabel(key);
        Touch touch = new Touch(x, y);
        if (binding.behavior.equals("shift")) {
            long now = SystemClock.uptimeMillis();
            // A double tap needs two taps within shiftDoubleTapMs while shift is ONCE, and not
            // while isZhWithText holds. With 300 ms, taps at 1000 and 1200 lock shift, and the
            // second tap does not reach onPress.
            boolean twice = now - lastShiftTap <= params.shiftDoubleTapMs && state.shift == LockState.ONCE
                    && !UpdateHelper.isZhWithText(state);
            // After a lock the time is reset, so a third quick tap starts a new pair instead of
            // locking again.
            lastShiftTap = twice ? 0L : now;
            if (twice) {
                eventDispatcher.invoke(new SetShift(LockState.LOCKED));
                return;
            }
        }
        if (WordListKt.isLetterInput(key)) {
            RectF rect = placement.rect;
            // Offsets are fractions of the key: a tap 10 px right of centre on a 100 px wide key
            // reports 0.1.
            onTouchOffset.invoke((x - rect.centerX()) / rect.width(), (y - rect.centerY()) / rect.height());
            if ("zh".equals(state.language)) {
                // A new composition drops the touches kept from the previous one.
                if (state.composing.isEmpty()) {
                    typedTouches.clear();
                }
                typedTouches.add(touch);
            }
        }
        actionHandler.onPress(new KeyPress(key.id, label, binding.args, touch), state, eventDispatcher);
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // While forwarding, every event goes to aboveKeys, including those of other fingers.
        if (forwarding) {
            aboveKeys.invoke(event);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                forwarding = false;
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                int i = event.getActionIndex();
                float x = event.getX(i);
                float y = event.getY(i);
                // Only the first finger can start forwarding, only where no key is found, and only
                // when aboveKeys answers TRUE.
                if (action == MotionEvent.ACTION_DOWN && aboveKeys != null && keyIndexAt(x, y) < 0
                        && Boolean.TRUE.equals(aboveKeys.invoke(event))) {
                    forwarding = true;
                    return true;
                }
                // Returning true for every event keeps the rest of the gesture coming to this
                // view.
                pointerDown(event.getPointerId(i), x, y, event.getEventTime());
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                // Move events batch all fingers, so each pointer is updated.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    pointerMove(event.getPointerId(i), event.getX(i), event.getY(i), event.getEventTime());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                int i = event.getActionIndex();
                pointerUp(event.getPointerId(i), event.getX(i), event.getY(i), event.getEventTime());
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends every pointer at once, along with any popup, voice
                // input or ink.
                cancelPointers();
                return true;
            default:
                return true;
        }
    }

    private void pointerDown(int id, float x, float y, long time) {
        int index = keyIndexAt(x, y);
        // Touches above the keys get no KeyState, so their later moves and lifts are ignored.
        if (index < 0) {
            return;
        }
        // A plain tap still held when another finger lands is finished first, so overlapping
        // taps keep their order.
        for (int i = activePointers.size() - 1; i >= 0; i--) {
            int otherId = activePointers.keyAt(i);
            KeyState other = activePointers.valueAt(i);
            KeyBinding otherTap = other.pointerId < placements.size() ? placements.get(other.pointerId).key.tap : null;
            // Only an untouched plain tap qualifies: not moved, not swiped or inking, not a
            // trackpad, not in a popup, not voice, and with a repeatCount of zero.
            if (!other.moved && !other.sticky && !other.locked && !other.canceled && !other.handled
                    && other.repeatCount == 0 && otherTap != null && !otherTap.behavior.equals("shift")) {
                finishPointer(otherId, other);
                // The earlier tap uses its own down point and cell, as it would on a normal lift.
                tap(other.pointerId, other.slot, other.downX, other.downY);
            }
        }
        KeyState pointer = new KeyState(index, time, x, y);
        pointer.pressed = true;
        // The cell under the down point fixes which stack entry and hold binding apply for the
        // whole gesture.
        pointer.slot = subRowIndex(index, y);
        activePointers.put(id, pointer);
        // A new finger forgets the last popup option sent.
        popupIndex = Integer.MIN_VALUE;
        KeyPlacement placement = placements.get(index);
        KeySpec key = placement.key;
        String behavior = key.tap != null ? key.tap.behavior : null;
        feedback.invoke();
        // The preview is shown only for input-style keys without a stack, and only when the shown
        // label is not empty. It replaces another finger's preview.
        if (behavior != null && KEY_NAMES.contains(behavior) && key.stack == null) {
            String label = displayLabel(key);
            if (label != null && !label.isEmpty()) {
                clearPreview(previewPointer);
                previewPointer = id;
                onKeyPreview.invoke(placement.rect, label);
            }
        }
        // postAtTime counts on the uptime clock, so delays run from now, not from the event time.
        long now = SystemClock.uptimeMillis();
        if ("backspace".equals(behavior)) {
            // Backspace counters start at zero, and the repeat task starts after repeatDelayMs(0).
            pointer.cellSize = new CellSize();
            handler.postAtTime(new KeyTask(this, id, 0), pointer, now + params.repeatDelayMs(0));
        }
        // A key with a hold binding never gets the trackpad task, while backspace can have both
        // repeat and hold pending. Letter holds wait letterHoldMs; other holds wait longPressMs.
        if (resolveLongPressAction(key, pointer.slot) != null) {
            long delay = WordListKt.isLetterInput(key) ? params.letterHoldMs : params.longPressMs;
            handler.postAtTime(new KeyTask(this, id, 2), pointer, now + delay);
        } else if ("space".equals(behavior)) {
            handler.postAtTime(new KeyTask(this, id, 1), pointer, now + params.trackpadHoldMs);
        }
        invalidate();
    }

    private void pointerMove(int id, float x, float y, long time) {
        KeyState pointer = activePointers.get(id);
        // Unknown pointers, and pointers whose key index is past the placements, are ignored.
        if (pointer == null || pointer.pointerId >= placements.size()) {
            return;
        }
        // An ink finger only adds points; nothing else happens for it.
        if (id == inkPointer) {
            inkPoints.add(new Touch(x, y));
            invalidate();
            return;
        }
        if (pointer.locked) {
            moveTrackpad(pointer, x, y, time);
            return;
        }
        // startX, startY and timeStamp hold the latest position and time, which moveTrackpad
        // measures from once the pointer locks.
        pointer.startX = x;
        pointer.startY = y;
        pointer.timeStamp = time;
        // With a popup open, a move only picks the option under the finger and sends MovePopup
        // when that option changes.
        if (pointer.canceled) {
            int option = popupIndexAt(pointer, x, y);
            if (option != popupIndex) {
                popupIndex = option;
                eventDispatcher.invoke(new MovePopup(option));
            }
            return;
        }
        // A swipe, ink or voice input already owns this finger.
        if (pointer.sticky || pointer.handled) {
            return;
        }
        float dx = x - pointer.downX;
        float dy = y - pointer.downY;
        // Once past touchSlop from the down point, the pointer stays moved even if it comes back.
        if (!pointer.moved && Math.hypot(dx, dy) > touchSlop) {
            pointer.moved = true;
        }
        if (!pointer.moved) {
            return;
        }
        // Held backspace may turn into follow deletion; once it has, no other gesture is checked.
        if (pointer.cellSize != null) {
            followBackspace(id, pointer, dx, dy);
            if (pointer.swipeStarted) {
                return;
            }
        }
        float density = density();
        KeyPlacement placement = placements.get(pointer.pointerId);
        KeySpec key = placement.key;
        // A swipe up needs more than keySwipeUpDp of upward travel, and more up than sideways. For
        // example, dy -40 px with dx 10 px passes at 30 dp and density 1.
        if (-dy > params.keySwipeUpDp * density && -dy > Math.abs(dx)) {
            KeyBinding swipe = resolveSwipeAction(key, pointer.slot);
            if (swipe != null) {
                runSwipe(id, pointer, key, swipe);
                return;
            }
        }
        KeyboardState state = inputState;
        // Handwriting starts from a letter key on the Chinese 26-key layout once the finger
        // travels handwriting.startDp. Pending tasks are dropped and the finger becomes the ink
        // pointer.
        if (handwriting && state != null && "zh".equals(state.language) && layout != null && "alpha26".equals(layout.kind)
                && WordListKt.isLetterInput(key) && Math.hypot(dx, dy) > params.handwriting.startDp * density) {
            handler.removeCallbacksAndMessages(pointer);
            clearPreview(id);
            pointer.sticky = true;
            inkPointer = id;
            inkPoints.clear();
            // The stroke begins at the down point, so the travel made before the start is kept.
            inkPoints.add(new Touch(pointer.downX, pointer.downY));
            inkPoints.add(new Touch(x, y));
            eventDispatcher.invoke(new InkStart(time));
            invalidate();
            return;
        }
        boolean space = key.tap != null && key.tap.behavior.equals("space");
        RectF rect = placement.rect;
        float slack = metrics != null ? metrics.gapHeight : 0f;
        // A space swipe or a finger that leaves its key drops the pending hold.
        if (space ? Math.abs(dx) > params.spaceSwipeDp * density
                : x < rect.left - slack || x > rect.right + slack || y < rect.top - slack || y > rect.bottom + slack) {
            // Space measures only sideways travel; other keys count as left once the finger is
            // past their rect plus one gap. Only the pending tasks and the preview go, and the tap
            // still runs on lift, at the down point.
            handler.removeCallbacksAndMessages(pointer);
            clearPreview(id);
        }
    }

    private void pointerUp(int id, float x, float y, long time) {
        KeyState pointer = activePointers.get(id);
        if (pointer == null) {
            return;
        }
        // Ending the pointer first removes it and its pending tasks, so no hold or repeat fires
        // after the lift.
        finishPointer(id, pointer);
        if (id == inkPointer) {
            inkPointer = -1;
            inkPoints.add(new Touch(x, y));
            // Typed letter touches go with the ink only while something is being composed; they
            // are cleared either way.
            List<Touch> dots = inputState != null && !inputState.composing.isEmpty()
                    ? new ArrayList<>(typedTouches) : Collections.<Touch>emptyList();
            typedTouches.clear();
            // Copied because inkPoints is cleared on the next line and reused for the next stroke.
            Stroke stroke = new Stroke(new ArrayList<>(inkPoints));
            inkPoints.clear();
            eventDispatcher.invoke(new Ink(stroke, dots, time));
            return;
        }
        // A trackpad ends with no further action.
        if (pointer.locked) {
            return;
        }
        if (pointer.canceled) {
            // The popup's current option is confirmed, and the zones are dropped.
            swipeZones = Collections.emptyList();
            eventDispatcher.invoke(ConfirmEvent.INSTANCE);
            return;
        }
        float density = density();
        if (pointer.handled) {
            // Voice: sliding up past voiceCancelDp cancels, sliding as far sideways sends (finish,
            // then enter), anything else finishes.
            float slide = params.voiceCancelDp * density;
            // Up wins over sideways. With voiceCancelDp 60 and density 2 the limit is 120 px, so
            // 130 px up cancels, while 130 px sideways with less than 120 px up sends.
            boolean cancel = pointer.downY - y > slide;
            boolean send = !cancel && Math.abs(x - pointer.downX) > slide;
            eventDispatcher.invoke(cancel ? CancelEvent.INSTANCE : send ? ScoreSource.INSTANCE : VoiceEndEvent.INSTANCE);
            return;
        }
        // Gestures that already acted, and a pointer whose repeatCount is above zero, end without
        // a tap.
        if (pointer.sticky || pointer.swipeStarted || pointer.repeatCount > 0 || pointer.pointerId >= placements.size()) {
            return;
        }
        KeySpec key = placements.get(pointer.pointerId).key;
        String behavior = key.tap != null ? key.tap.behavior : "";
        float dx = x - pointer.downX;
        float dy = y - pointer.downY;
        // Upward travel is checked before downward, each against its own threshold. A smaller
        // flick falls through to a normal backspace tap.
        if (behavior.equals("backspace")) {
            // Up clears the field, down brings the cleared text back.
            if (-dy > params.backspaceClearUpDp * density) {
                eventDispatcher.invoke(EnterEvent.INSTANCE);
                return;
            }
            if (dy > params.backspaceRestoreDownDp * density) {
                eventDispatcher.invoke(TabEvent.INSTANCE);
                return;
            }
        } else if (behavior.equals("space") && Math.abs(dx) > params.spaceSwipeDp * density && Math.abs(dx) > Math.abs(dy)) {
            // A quick swipe on space: left opens the clipboard, right translates the field.
            if (dx < 0f) {
                // A space swipe needs more than spaceSwipeDp of sideways travel, and more sideways
                // than vertical. A right swipe with translation off is swallowed without a tap.
                eventDispatcher.invoke(new OpenPanel("clipboard"));
                onGesture.invoke("05");
            } else if (spaceSwipeTranslate) {
                eventDispatcher.invoke(CursorMoveEvent.INSTANCE);
                onGesture.invoke("08");
            }
            return;
        }
        // The tap goes to the key and cell under the down point, wherever the finger lifted.
        tap(pointer.pointerId, pointer.slot, pointer.downX, pointer.downY);
    }

    private void finishPointer(int id, KeyState pointer) {
        activePointers.remove(id);
        pointer.released = true;
        // With pressed false, onDraw stops highlighting the key; the invalidate below redraws it.
        pointer.pressed = false;
        // Drops every repeat, hold and trackpad task posted for this pointer.
        handler.removeCallbacksAndMessages(pointer);
        clearPreview(id);
        invalidate();
    }

    private void cancelPointers() {
        forwarding = false;
        // Backwards for the same reason as in pointerDown: finishPointer removes entries.
        for (int i = activePointers.size() - 1; i >= 0; i--) {
            int id = activePointers.keyAt(i);
            KeyState pointer = activePointers.valueAt(i);
            finishPointer(id, pointer);
            if (pointer.canceled) {
                swipeZones = Collections.emptyList();
                // An open popup is dismissed rather than confirmed, and voice is cancelled rather
                // than finished.
                eventDispatcher.invoke(ClearEvent.INSTANCE);
            } else if (pointer.handled) {
                eventDispatcher.invoke(CancelEvent.INSTANCE);
            }
        }
        // Live ink is thrown away without sending an Ink event.
        inkPointer = -1;
        inkPoints.clear();
    }

    /** Option of the open popup under the finger: the nearest column, -1 once well below the key. */
    private int popupIndexAt(KeyState pointer, float x, float y) {
        List<RectF> zones = swipeZones;
        RectF key = placements.get(pointer.pointerId).rect;
        // More than one key height below the key there is no option: with bottom 500 and height
        // 80, y 581 gives -1.
        if (zones.isEmpty() || y > key.bottom + key.height()) {
            return -1;
        }
        int best = 0;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < zones.size(); i++) {
            // Only horizontal distance to each option's centre counts; on a tie the lower index
            // wins.
            float distance = Math.abs(zones.get(i).centerX() - x);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    private void runSwipe(int id, KeyState pointer, KeySpec key, KeyBinding swipe) {
        handler.removeCallbacksAndMessages(pointer);
        clearPreview(id);
        // sticky makes later moves and the lift do nothing. Voice is also marked handled, so its
        // lift still ends the input.
        pointer.sticky = true;
        pointer.swipeUp = true;
        ActionHandler actionHandler = getActionHandler(swipe.behavior);
        if (actionHandler == null) {
            return;
        }
        feedback.invoke();
        // Swipe presses carry an empty label and no touch.
        KeyPress press = new KeyPress(key.id, "", swipe.args, null);
        if (swipe.behavior.equals("voice")) {
            // Voice starts here and ends when the finger lifts.
            pointer.handled = true;
            actionHandler.onRelease(press, inputState, eventDispatcher);
        } else {
            actionHandler.onPress(press, inputState, eventDispatcher);
        }
        String code = actionCode(swipe);
        if (code != null) {
            onGesture.invoke(code);
        }
    }

    /**
     * Backspace held and slid sideways: past backspaceFollowEntryDp one character goes, then one
     * more per backspaceFollowStepDp; sliding back restores them one by one, down to what the
     * repeat had deleted.
     */
    private void followBackspace(int id, KeyState pointer, float dx, float dy) {
        float density = density();
        float entry = params.backspaceFollowEntryDp * density;
        float step = Math.max(1f, params.backspaceFollowStepDp * density);
        float distance = Math.abs(dx);
        if (!pointer.swipeStarted) {
            // Follow deletion starts only past the entry distance, with more sideways than
            // vertical travel. It then stops the repeat and hides the preview.
            if (distance <= entry || distance <= Math.abs(dy)) {
                return;
            }
            pointer.swipeStarted = true;
            handler.removeCallbacksAndMessages(pointer);
            clearPreview(id);
            onGesture.invoke("06");
        }
        CellSize count = pointer.cellSize;
        // target is the repeat's count plus one for passing entry and one per step beyond it. With
        // entry 40 px, step 20 px and row 3, a distance of 85 px gives 3 + 1 + 2 = 6, so three
        // ClearAction go out. Sliding back to 50 px gives 4, so two BackspaceEvent go out. target
        // never drops below row.
        int target = count.row + (distance > entry ? 1 + (int) ((distance - entry) / step) : 0);
        while (count.column < target) {
            count.column++;
            eventDispatcher.invoke(ClearAction.INSTANCE);
        }
        // Restoring stops at zero.
        while (count.column > target && count.column > 0) {
            count.column--;
            eventDispatcher.invoke(BackspaceEvent.INSTANCE);
        }
    }

    /**
     * Locked space: finger travel, sped up between trackpadAccelFromDpS and trackpadAccelFullDpS
     * by up to trackpadAccelMaxGain, moves the cursor one character per trackpadStepDp and one
     * line per trackpadLineDp.
     */
    private void moveTrackpad(KeyState pointer, float x, float y, long time) {
        float density = density();
        float dx = x - pointer.startX;
        float dy = y - pointer.startY;
        // At least 1 ms, so events with the same time do not divide by zero.
        long elapsed = Math.max(1L, time - pointer.timeStamp);
        // Speed in dp per second: 10 px in 16 ms at density 2 is about 312 dp/s.
        float speed = (float) (Math.hypot(dx, dy) / density * 1000.0 / elapsed);
        float from = params.trackpadAccelFromDpS;
        float full = params.trackpadAccelFullDpS;
        // ramp runs from 0 to 1 between the two speeds. If full is not above from, it jumps
        // straight to 1 at from.
        float ramp = full > from ? Math.max(0f, Math.min(1f, (speed - from) / (full - from))) : (speed >= from ? 1f : 0f);
        // With from 200, full 1000 and max gain 3, a speed of 600 gives ramp 0.5 and gain 2.
        float gain = 1f + (params.trackpadAccelMaxGain - 1f) * ramp;
        pointer.dragX += dx * gain;
        pointer.dragY += dy * gain;
        pointer.startX = x;
        pointer.startY = y;
        pointer.timeStamp = time;
        float step = Math.max(1f, params.trackpadStepDp * density);
        float line = Math.max(1f, params.trackpadLineDp * density);
        // Whole steps are sent and the remainder kept, so slow drags add up: dragX 45 with a 20 px
        // step sends 2 and keeps 5. The cast truncates toward zero, so left drags give negative
        // counts in the same way.
        int chars = (int) (pointer.dragX / step);
        if (chars != 0) {
            pointer.dragX -= chars * step;
            eventDispatcher.invoke(new MoveCursor(chars));
        }
        int lines = (int) (pointer.dragY / line);
        if (lines != 0) {
            pointer.dragY -= lines * line;
            eventDispatcher.invoke(new MoveCursorLines(lines));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends all pointers, so tasks posted on the main handler do not outlive the view.
        cancelPointers();
        super.onDetachedFromWindow();
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        // Placements are built here on the first draw after a reset.
        updateKeyLayout();
        Theme theme = this.theme;
        KeyboardState state = inputState;
        if (theme == null || state == null || layout == null) {
            return;
        }
        // Ink is drawn while a finger writes or while the state still holds strokes, and the keys
        // then fade.
        boolean inked = inkPointer != -1 || !state.ink.isEmpty();
        for (int i = 0; i < placements.size(); i++) {
            boolean pressed = false;
            // A key shows pressed while any finger on it is pressed.
            for (int p = 0; p < activePointers.size(); p++) {
                KeyState pointer = activePointers.valueAt(p);
                pressed |= pointer.pointerId == i && pointer.pressed;
            }
            drawKey(canvas, placements.get(i), theme, state, pressed, inked);
        }
        if (inked) {
            strokePaint.setColor(theme.colorOf("primaryText"));
            strokePaint.setStrokeWidth(params.handwriting.inkWidthDp * density());
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            for (Object stroke : state.ink) {
                drawInk(canvas, ((Stroke) stroke).points);
            }
            // The live stroke is drawn last, over the committed ones.
            drawInk(canvas, inkPoints);
        }
    }

    private void drawInk(Canvas canvas, List points) {
        if (points.isEmpty()) {
            return;
        }
        Path path = new Path();
        Touch first = (Touch) points.get(0);
        path.moveTo(first.x, first.y);
        for (int i = 1; i < points.size(); i++) {
            Touch point = (Touch) points.get(i);
            path.lineTo(point.x, point.y);
        }
        // A single point gets a 0.1 px segment, so the round cap draws a dot.
        if (points.size() == 1) {
            path.lineTo(first.x + 0.1f, first.y);
        }
        canvas.drawPath(path, strokePaint);
    }

    private void drawKey(Canvas canvas, KeyPlacement placement, Theme theme, KeyboardState state, boolean pressed, boolean inked) {
        KeySpec key = placement.key;
        RectF rect = placement.rect;
        float density = density();
        float corner = params.keyCornerDp * density;
        String behavior = key.tap != null ? key.tap.behavior : null;
        boolean function = key.isFunctionKey();
        // Voice keys show pressed for as long as voice input is listening.
        pressed |= voiceLive && isVoiceKey(key);
        int fill;
        if (pressed) {
            fill = theme.colorOf(function ? "functionKeyPressedBackground" : "keyPressedBackground");
        } else if (function) {
            fill = theme.colorOf("functionKeyBackground");
        } else {
            // keyRoles gives per-behaviour colours for normal keys; behaviours without an entry
            // use keyBackground.
            Function1 role = behavior != null ? (Function1) keyRoles.get(behavior) : null;
            fill = role != null ? ((Number) role.invoke(theme)).intValue() : theme.colorOf("keyBackground");
        }
        // The shadow is the key's shape moved down by keyShadowOffsetDp and drawn first, under the
        // key.
        if (params.keyShadowAlpha > 0) {
            fillPaint.setColor(Color.argb(params.keyShadowAlpha, 0, 0, 0));
            scratch.set(rect);
            scratch.offset(0f, params.keyShadowOffsetDp * density);
            canvas.drawRoundRect(scratch, corner, corner, fillPaint);
        }
        fillPaint.setColor(fill);
        canvas.drawRoundRect(rect, corner, corner, fillPaint);
        strokePaint.setColor(theme.colorOf("keyBorder"));
        // The border is half a dp wide, and at least 1 px.
        strokePaint.setStrokeWidth(Math.max(1f, density / 2f));
        canvas.drawRoundRect(rect, corner, corner, strokePaint);

        // Voice keys use the selected colour while the system recogniser listens.
        int textColor = theme.colorOf(voiceLive && voiceSystem && isVoiceKey(key) ? "selected" : "primaryText");
        int hintColor = theme.colorOf("secondaryText");
        if (inked) {
            // Keys fade under handwriting ink.
            float keep = 1f - params.handwriting.keyFade;
            textColor = fade(textColor, keep);
            hintColor = fade(hintColor, keep);
        }
        // The system font wins over the theme's monospace, which wins over the thin face.
        textPaint.setTypeface(systemFont ? Typeface.DEFAULT : theme.monospace ? Typeface.MONOSPACE : thinTypeface);
        if (theme.textGlow) {
            textPaint.setShadowLayer(3f * density, 0f, 0f, textColor);
        } else {
            textPaint.clearShadowLayer();
        }
        // metrics.bottomPadding is added to every sp size below.
        float landscape = metrics != null ? metrics.bottomPadding : 0f;
        float fontScale = (metrics != null ? metrics.fontScale : 1f) * keyTextScale;
        // Hint text is 0.8 of the T9 group size.
        float hintSize = sp((params.t9GroupSp + landscape) * 0.8f * fontScale);

        // Stacked keys draw one label and an optional hint icon per cell, then return before the
        // icon, hints and faces below.
        if (key.stack != null && !key.stack.isEmpty()) {
            int count = key.stack.size();
            for (int cell = 0; cell < count; cell++) {
                // indexOf finds this key's index again to get its cell rects.
                RectF cellRect = subRowRect(this, placements.indexOf(placement), cell);
                Object text = key.stack.get(cell);
                if (text != null) {
                    drawLabel(canvas, (String) text, cellRect, sp((params.functionKeySp + landscape) * fontScale), textColor);
                }
                Object icon = key.stackHint != null && cell < key.stackHint.size() ? key.stackHint.get(cell) : null;
                if (icon != null) {
                    float size = params.hintIconDp * density;
                    // Hint icons sit in the cell's top-right corner, 2 dp in from the edges.
                    scratch.set(cellRect.right - size - 2f * density, cellRect.top + 2f * density,
                            cellRect.right - 2f * density, cellRect.top + 2f * density + size);
                    iconRenderer.drawIcon(canvas, (String) icon, scratch, hintColor, hintColor, false);
                }
            }
            return;
        }

        // A non-empty enter label from the state replaces the enter key's icon.
        String enterLabel = "enter".equals(behavior) ? state.enterLabel : null;
        boolean enterText = enterLabel != null && !enterLabel.isEmpty();
        if (key.icon != null && !enterText) {
            // The icon size is the key's shorter side less twice the inset, kept between iconMinDp
            // and iconMaxDp.
            float size = Math.min(rect.width(), rect.height()) - 2f * params.iconInsetDp * density;
            size = Math.max(params.iconMinDp * density, Math.min(size, params.iconMaxDp * density));
            scratch.set(rect.centerX() - size / 2f, rect.centerY() - size / 2f, rect.centerX() + size / 2f, rect.centerY() + size / 2f);
            boolean shift = "shift".equals(behavior);
            // While shift is on, the shift icon draws all its layers in the primary colour.
            iconRenderer.drawIcon(canvas, key.icon, scratch, textColor, hintColor, shift && state.shift != LockState.OFF);
            if (shift && state.shift == LockState.LOCKED) {
                // Caps lock: a bar under the shift icon.
                fillPaint.setColor(textColor);
                float bar = 1.5f * density;
                // The bar spans the middle half of the icon box, just below it, 1.5 dp tall.
                canvas.drawRect(scratch.left + size / 4f, scratch.bottom, scratch.right - size / 4f, scratch.bottom + bar, fillPaint);
            }
        } else {
            String label = enterText ? enterLabel : displayLabel(key);
            if (label != null && !label.isEmpty()) {
                // T9 keys use the group size. One code point on a non-function key uses the letter
                // size, with a surrogate pair counting as one; anything else uses the function
                // size.
                float base = key.t9Letters != null ? params.t9GroupSp
                        : label.codePointCount(0, label.length()) == 1 && !function ? params.keyLetterSp : params.functionKeySp;
                drawLabel(canvas, label, rect, sp((base + landscape) * fontScale), textColor);
            }
        }

        // The hint size and colour set here serve every drawText call below.
        textPaint.setTextSize(hintSize);
        textPaint.setColor(hintColor);
        float pad = 3f * density;
        // Top and bottom hint baselines, 3 dp in from the key edges.
        float topLine = rect.top + pad - textPaint.ascent();
        float bottomLine = rect.bottom - pad - textPaint.descent();
        if (key.t9Digit != null) {
            drawText(canvas, key.t9Digit, rect.centerX(), topLine);
        }
        // Shuangpin faces need a table, Chinese, the 26-key layout and a letter key.
        boolean faces = shuangpin != null && "zh".equals(state.language) && "alpha26".equals(layout.kind)
                && WordListKt.isLetterInput(key);
        if (faces) {
            // Shuangpin faces: the letter's initial top left, its finals along the bottom.
            Character letter = Character.toLowerCase(key.label.charAt(0));
            Object initial = shuangpin.initials.get(letter);
            // An initial equal to the letter itself is not drawn.
            if (initial != null && !initial.equals(String.valueOf(letter))) {
                drawText(canvas, (String) initial, rect.left + pad + textPaint.measureText((String) initial) / 2f, topLine);
            }
            Object finals = shuangpin.finals.get(letter);
            if (finals instanceof List && !((List) finals).isEmpty()) {
                StringBuilder text = new StringBuilder();
                for (Object item : (List) finals) {
                    // Finals are joined with single spaces.
                    text.append(text.length() > 0 ? " " : "").append(item);
                }
                drawText(canvas, text.toString(), rect.centerX(), bottomLine);
            }
        }
        // With key symbols off, only the T9 digit and the shuangpin faces are drawn as hints.
        if (!keySymbols) {
            return;
        }
        if (key.hint != null) {
            float width = textPaint.measureText(key.hint);
            // hintPos defaults to the right corner.
            float x = "left".equals(key.hintPos) ? rect.left + pad + width / 2f
                    : "center".equals(key.hintPos) ? rect.centerX() : rect.right - pad - width / 2f;
            drawText(canvas, key.hint, x, topLine);
        }
        // hint2 and hintLabel give way to the shuangpin faces.
        if (key.hint2 != null && !faces) {
            drawText(canvas, key.hint2, rect.left + pad + textPaint.measureText(key.hint2) / 2f, topLine);
        }
        // hintTop is skipped on T9 keys, whose digit takes that spot.
        if (key.hintTop != null && key.t9Digit == null) {
            drawText(canvas, key.hintTop, rect.centerX(), topLine);
        }
        // A pinyinScheme hint shows the current scheme label in Chinese; otherwise the key's own
        // hintLabel is shown.
        String hintLabel = "pinyinScheme".equals(key.hintLabelKind) && "zh".equals(state.language) ? pinyinSchemeLabel : key.hintLabel;
        if (hintLabel != null && !faces) {
            float width = textPaint.measureText(hintLabel);
            // hintLabelPos defaults to the centre.
            float x = "right".equals(key.hintLabelPos) ? rect.right - pad - width / 2f
                    : "left".equals(key.hintLabelPos) ? rect.left + pad + width / 2f : rect.centerX();
            drawText(canvas, hintLabel, x, bottomLine);
        }
    }

    /**
     * Centred label, shrunk to fit the key but not below minKeyLabelDp. Single characters listed
     * in symbolBiasTop / symbolBiasBottom sit high / low in their font and are moved back by
     * biasTopRatio / biasBottomRatio of the text size.
     */
    private void drawLabel(Canvas canvas, String label, RectF rect, float size, int color) {
        textPaint.setColor(color);
        textPaint.setTextSize(size);
        // Leaves a 2 dp margin on each side.
        float room = rect.width() - 4f * density();
        float width = textPaint.measureText(label);
        if (width > room && room > 0f) {
            // Shrinks in proportion: size 40 with a width of 120 in 90 px of room gives 30, but
            // never below minKeyLabelDp.
            textPaint.setTextSize(Math.max(params.minKeyLabelDp * density(), size * room / width));
        }
        textPaint.getFontMetrics(fontMetrics);
        // ascent is negative, so this puts the text's vertical middle on the rect's centre.
        float y = rect.centerY() - (fontMetrics.ascent + fontMetrics.descent) / 2f;
        // The bias applies only to a label of a single UTF-16 char.
        if (label.length() == 1) {
            if (params.symbolBiasTop.indexOf(label.charAt(0)) >= 0) {
                y += textPaint.getTextSize() * params.biasTopRatio;
            } else if (params.symbolBiasBottom.indexOf(label.charAt(0)) >= 0) {
                y -= textPaint.getTextSize() * params.biasBottomRatio;
            }
        }
        canvas.drawText(label, rect.centerX(), y, textPaint);
    }

    private void drawText(Canvas canvas, String text, float centerX, float baseline) {
        canvas.drawText(text, centerX, baseline, textPaint);
    }

    /** Label as drawn: display-only uppercase for Chinese letters when zhUppercase is on. */
    private String displayLabel(KeySpec key) {
        KeyboardState state = inputState;
        if (state == null || layout == null) {
            // Without a state or layout, the raw label is shown.
            return key.label;
        }
        return key.labelFor(layout.kind, state.language, state.shift, fieldOf(state), zhUppercase, true);
    }

    private static boolean isVoiceKey(KeySpec key) {
        // A key counts as a voice key if any of tap, hold or swipeUp uses the voice behaviour.
        return key.tap != null && key.tap.behavior.equals("voice")
                || key.hold != null && key.hold.behavior.equals("voice")
                || key.swipeUp != null && key.swipeUp.behavior.equals("voice");
    }

    private static String fieldOf(KeyboardState state) {
        return state.field != null ? state.field : "";
    }

    private static int fade(int color, float keep) {
        // Only alpha is scaled: alpha 255 with keep 0.6 gives 153.
        return Color.argb((int) (Color.alpha(color) * keep), Color.red(color), Color.green(color), Color.blue(color));
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    // ---------------------------------------------------------------- accessibility

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider() {
        // Created on the first request and reused after that.
        if (accessibility == null) {
            accessibility = new KeyboardAccessibilityProvider(this, wrapper);
        }
        return accessibility;
    }

    /** Sends an accessibility event of the given type from a virtual key cell. */
    public final void sendKeyAccessibilityEvent(int id, int type) {
        AccessibilityManager manager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        ViewParent parent = getParent();
        Pair cell = cellForIndex(id);
        // Nothing is sent when accessibility is off, when the view has no parent, or when the id
        // does not decode to a cell.
        if (manager == null || !manager.isEnabled() || parent == null || cell == null) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(getContext().getPackageName());
        event.setClassName("android.widget.Button");
        // The virtual id is the source, so services see the key cell, not the whole view.
        event.setSource(this, id);
        KeySpec key = placements.get((Integer) cell.getFirst()).key;
        int column = (Integer) cell.getSecond();
        Object entry = key.stack != null && column < key.stack.size() ? key.stack.get(column) : null;
        // The text is the cell's stack entry when there is one, else the key label.
        event.getText().add(entry != null ? (String) entry : keyLabel(key));
        parent.requestSendAccessibilityEvent(this, event);
    }

    /** Touch exploration: moving over a key cell announces it as hovered. */
    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        AccessibilityManager manager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Without touch exploration, hover is handled normally.
        if (manager == null || !manager.isTouchExplorationEnabled()) {
            return super.dispatchHoverEvent(event);
        }
        int id = -1;
        // HOVER_EXIT maps to no cell, so the last cell gets its exit event.
        if (event.getActionMasked() != MotionEvent.ACTION_HOVER_EXIT) {
            int index = keyIndexAt(event.getX(), event.getY());
            if (index >= 0) {
                id = index * 8 + subRowIndex(index, event.getY());
            }
        }
        // Events go out only on a change: exit for the old cell, then enter for the new one.
        if (id != hoverId) {
            if (hoverId != -1) {
                sendKeyAccessibilityEvent(hoverId, AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
            }
            hoverId = id;
            if (id != -1) {
                sendKeyAccessibilityEvent(id, AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            }
        }
        // Consumed, so the view's own hover handling does not run during exploration.
        return true;
    }
}
