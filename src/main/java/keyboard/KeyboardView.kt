/*
 * Builds and drives the root view of the input method. The constructor creates every child view
 * once and stacks them in order. The main column holds the candidate area, a divider, the readings
 * bar and the key frame; the full-size overlays sit on top of it, with the login panel last and so
 * drawn over everything. Each state change from the controller, theme change or readings-side
 * change goes through render, which re-themes the views and shows or hides each one from the
 * state's panels, expanded flag, card and popup. An adjustment session is created by render when
 * the "adjust" panel appears and is made live by startAdjustment. saveAdjustment, finishAdjustment
 * and closeAdjustment end it, and configuration, detach and visibility callbacks call
 * finishAdjustment so a hidden keyboard does not keep an unsaved draft. onMeasure sizes the
 * overlays to the column's natural height.
 */
package keyboard

import android.content.ContextWrapper
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.SystemClock
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.action.Action
import app.action.EmojiCategory
import app.action.Hint
import app.action.KeyboardState
import app.action.ShowKeyboardAction
import app.action.ShuangpinTable
import app.action.Theme
import app.blur.CoveringEffectView
import app.bridge.ImeCallback
import app.bridge.LazyValue
import app.bridge.SpeechAndViewHelper
import app.bridge.ViewLayoutListener
import app.ime.FeedbackHelper
import actions.IconRenderer
import app.emoji.KeyPopupView
import app.emoji.CandidateBarView
import app.emoji.CandidateListView
import app.emoji.ClipboardPanel
import app.emoji.EmojiPickerView
import app.emoji.HorizontalTabView
import app.emoji.PanelCallback
import app.emoji.PinyinKeyboardView
import app.emoji.QuickPanelView
import app.emoji.TranslatePanel
import app.emoji.ViewUtils
import app.emoji.WordCardView
import app.keyboard.spec.KeyboardConfig
import app.keyboard.spec.LayoutSpec
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * 键盘根视图
 */
class KeyboardView(
    wrapper: ContextWrapper,
    spec: KeyboardConfig,
    @JvmField val controller: InputController,
    haptics: FeedbackHelper,
    private val phraseEntries: () -> List<String>,
    private val clipboardEnabled: () -> Boolean,
    onHistoryToggle: (Boolean) -> Unit,
    onDeleteClip: (String) -> Unit,
    @JvmField val phraseSaver: (String?) -> Unit,
    private val phraseProvider: () -> List<String>,
    onPhraseDelete: (String) -> Unit,
    onPhraseSave: (String) -> String?,
    onClipboardClear: C.a_2,
    categoryProvider: C.a_2,
    glyphChecker: C.l_2,
    emojiSkinToneFor: C.l_2,
    variantsProvider: C.p_2
) : FrameLayout(wrapper) {

    /**
     * Read only when render creates an adjustment session. If it yields null, the session falls
     * back to bottomInset minus the draft's offset in pixels, and then to 0.
     */
    var bottomPosition: (() -> Int?)? = null
    /**
     * The live adjustment session. render creates it when "adjust" is in the panels and none
     * exists, and closeAdjustment clears it. adjustmentPending is true after a failed save and is
     * passed to the panel's bind as its third argument, so the panel keeps showing that state
     * across re-renders.
     */
    @JvmField var adjustment: LexiconEntry? = null
    @JvmField var adjustmentPending: Boolean = false
    /**
     * Set by startAdjustment. saveAdjustment calls adjustmentSave only while it is true, and it is
     * cleared again by a successful save or by closeAdjustment.
     */
    private var adjustmentActive: Boolean = false

    // 是否需要登录才能使用键盘
    var loginRequired: Boolean = false
        set(value) {
            // Only a real change does any work, so setting the same value twice neither
            // re-announces nor closes layers again. The controller is hidden exactly while login
            // is required.
            if (field != value) {
                field = value
                controller.visible = !value
                loginPanel.visibility = if (value) View.VISIBLE else View.GONE
                // Closes layers one by one until clearNextLayer reports none are left. The early
                // return keeps the login announcement from being cleared below.
                if (value) {
                    // 关闭所有已打开的面板
                    while (controller.clearNextLayer()) {
                    }
                    setAnnouncement(loginTitle.text.toString())
                    return
                }
                // When login is no longer required, the announcement is cleared only if it still
                // holds the login title, so an announcement made in the meantime survives.
                if (announcer.contentDescription == loginTitle.text) {
                    setAnnouncement(null)
                }
            }
        }

    // 主题变更回调
    var onThemeChanged: ((Theme) -> Unit)? = null
    /**
     * Remembers whether the translate panel was visible on the previous render, so onTranslateOpen
     * fires only on the render where the panel first appears.
     */
    private var translateShown: Boolean = false
    /**
     * Text of the most recent tip. showTip clears the announcer when it still holds this text,
     * which lets a repeated tip be announced again.
     */
    @JvmField var lastAnnouncement: String? = null
    @JvmField var phraseHinted: Boolean = false

    /**
     * Turning this on pushes the flag to the dot matrix and the keyboard's voice key, then
     * announces a fixed string and stops. Turning it off clears the announcement only while it
     * still holds that string or the second fixed string checked below, so an unrelated
     * announcement set meanwhile is kept.
     */
    var listening: Boolean = false
        set(value) {
            field = value
            dotMatrix.listening = value
            keyboard.setVoiceLive(value)
            if (value) {
                setAnnouncement("\u6b63\u5728\u8046\u542c\uff0c\u677e\u5f00\u5b8c\u6210")
                return
            }
            val view = announcer
            if (view.contentDescription != "\u6b63\u5728\u8046\u542c\uff0c\u677e\u5f00\u5b8c\u6210"
                && view.contentDescription != "\u6b63\u5728\u7528\u7cfb\u7edf\u8bc6\u522b\uff0c\u6b63\u5728\u8046\u542c\uff0c\u677e\u5f00\u5b8c\u6210"
            ) {
                return
            }
            setAnnouncement(null)
        }

    /**
     * Set by selectTheme. When true, applyTheme picks the selected theme's dark or light variant
     * from the configuration's night mode instead of the theme itself.
     */
    private var followSystemTheme: Boolean = false
    /**
     * When non-null, dispatchDraw draws a preview bubble above these bounds showing previewText.
     */
    @JvmField var popupBounds: RectF? = null

    /**
     * Chooses between the horizontal readings bar and the left readings column. Only a change
     * re-renders.
     */
    var readingsOnLeft: Boolean = false
        set(value) {
            if (field == value) {
                return
            }
            field = value
            render(controller.state)
        }

    /**
     * onMeasure applies this value as bottom padding. render also uses it as a fallback position
     * when bottomPosition gives null.
     */
    var bottomInset: (() -> Int?)? = null

    @JvmField val keyboardSpec: KeyboardConfig = spec

    // 各面板共用的动作分发
    @JvmField val onAction: EditorEventHandler = EditorEventHandler(this, 1)
    /**
     * One icon renderer is shared by the candidate bar, the keyboard and the gesture guide.
     */
    @JvmField val keyLayoutEngine: IconRenderer
    private val mainColumn: LinearLayout
    @JvmField val candidateBar: CandidateBarView
    val dotMatrix: CoveringEffectView

    // 候选栏区域：播报视图、点阵、候选条叠放
    @JvmField val keyLayoutWrapper: FrameLayout

    // 无障碍播报区域
    @JvmField val announcer: HoverIgnoringView

    // 键盘主体视图
    val keyboard: actions.KeyboardView

    // 读音条
    @JvmField val optionBar: HorizontalTabView

    // 左侧读音列
    @JvmField val functionBar: PinyinKeyboardView

    // 展开的候选面板
    @JvmField val gridPanel: CandidateListView

    // 表情面板
    private val categoryBar: EmojiPickerView
    @JvmField var tools: PanelCallback
    private val toolsPanel: QuickPanelView
    private val keyboardFrame: KeyboardFrameLayout
    private val floatingOverlay: KeyPopupView
    val translatePanel: TranslatePanel

    // UI 回调：翻译、调整、登录、手势引导
    var onTranslateOpen: () -> Unit
    var adjustmentRead: C.a_2
    var adjustmentSave: (KeyAccessibilityProvider) -> Boolean
    var onAdjustmentPreview: () -> Unit
    var onAdjustmentFinished: (Boolean) -> Unit
    private val adjustmentPanel: AssetSource
    @JvmField val dismissPanel: GestureHintPanel
    private val loginTitle: TextView
    private val loginHint: TextView
    private val loginButton: TextView
    private val loginPanel: LinearLayout
    @JvmField var onOpenSignIn: C.a_2
    @JvmField var onGestureGuideDismissed: C.a_2
    private val phrasePanel: ClipboardPanel
    private val wordCardView: WordCardView
    @JvmField val divider: View
    private val scanlinePaint: Paint

    // 实际生效的主题 id（跟随系统时为深色/浅色变体）
    private var currentThemeId: String
    /**
     * The resolved theme that render paints with. applyTheme replaces it, and the constructor sets
     * it first so the initial render has colours.
     */
    var theme: Theme
        private set
    /**
     * Posted by showTip after each tip's duration. Every new tip removes and reposts it.
     */
    private val hideTipTask: Runnable

    // 用户选择的主题 id
    private var themeId: String
    @JvmField var previewText: String
    private val shadowPaint: Paint
    private val strokePaint: Paint
    private val textPaint: Paint
    private val keyTypeface: Typeface
    private val textBounds: Rect

    /**
     * The order here matters. Every field render reads is assigned before the render call below.
     * The fields assigned after that call (hideTipTask, themeId, previewText, the paints, the
     * typeface and textBounds) must not be read by render or by anything it triggers
     * synchronously.
     */
    init {
        val metrics = spec.params
        keyLayoutEngine = IconRenderer(spec.icons, metrics.iconInkRatio)
        mainColumn = LinearLayout(wrapper).apply {
            orientation = LinearLayout.VERTICAL
        }
        candidateBar = CandidateBarView(wrapper, metrics, keyLayoutEngine, onAction, DelegatingAction(haptics, 0))
        dotMatrix = CoveringEffectView(wrapper, metrics, spec.dotFont)
        keyLayoutWrapper = FrameLayout(wrapper)
        announcer = HoverIgnoringView(wrapper).apply {
            accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_POLITE
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        }
        // Maps each key role to a function of the theme rather than to a fixed colour, so key
        // backgrounds follow a theme change without rebuilding the map.
        val keyRoles = mapOf(
            "input" to { t: Theme -> t.colorOf("keyBackground") },
            "inputAlt" to { t: Theme -> t.colorOf("keyBackground") },
            "space" to { t: Theme -> t.colorOf("keyBackground") },
            "enter" to { t: Theme -> t.colorOf("functionKeyBackground") },
            "backspace" to { t: Theme -> t.colorOf("functionKeyBackground") },
            "shift" to { t: Theme -> t.colorOf("functionKeyBackground") },
            "switchSlot" to { t: Theme -> t.colorOf("functionKeyBackground") },
            "switchLanguage" to { t: Theme -> t.colorOf("functionKeyBackground") },
            "openPanel" to { t: Theme -> t.colorOf("functionKeyBackground") },
            "popup" to { t: Theme -> t.colorOf("functionKeyBackground") },
            "voice" to { t: Theme -> t.colorOf("functionKeyBackground") },
            "t9Key" to { t: Theme -> t.colorOf("keyBackground") },
            "t9Separator" to { t: Theme -> t.colorOf("separator") },
            "reset" to { t: Theme -> t.colorOf("functionKeyBackground") },
            "copyAll" to { t: Theme -> t.colorOf("functionKeyBackground") }
        )
        keyboard = actions.KeyboardView(wrapper, metrics, keyLayoutEngine, keyRoles, onAction, DelegatingAction(haptics, 1))
        optionBar = HorizontalTabView(wrapper, metrics, onAction)
        functionBar = PinyinKeyboardView(wrapper, metrics, onAction)
        gridPanel = CandidateListView(wrapper, metrics, onAction, DelegatingAction(haptics, 2))
        categoryBar = EmojiPickerView(
            wrapper,
            metrics,
            spec.emojiCategories,
            ActionHandler(this, 0),
            onAction,
            categoryProvider,
            glyphChecker,
            emojiSkinToneFor,
            variantsProvider,
            DelegatingAction(haptics, 3)
        )
        tools = EmptyRecognizerCallback()
        // The session supplies the panel with this view's tools, which the service sets later; the
        // toaster shows tips.
        toolsPanel = QuickPanelView(
            wrapper,
            metrics,
            ActionHandler(this, 0),
            onAction,
            ActionHandler(this, 2),
            SwitchTask(this, 4),
            DelegatingAction(haptics, 4)
        )
        keyboardFrame = KeyboardFrameLayout(wrapper, this)
        floatingOverlay = KeyPopupView(wrapper, metrics)
        translatePanel = TranslatePanel(wrapper, onAction)
        onTranslateOpen = {}
        // The default read uses the controller's height percent and offset 0.
        adjustmentRead = SwitchTask(this, 3)
        adjustmentSave = { true }
        onAdjustmentPreview = {}
        onAdjustmentFinished = {}
        val panel = AssetSource(wrapper, metrics)
        // Dragging moves the draft live; the end of a drag, a step and a reset save it. Done saves
        // and closes, or after a failed save retries it.
        panel.onDragStart = ImeCallback(this, panel, 4)
        panel.onDragEnd = SwitchTask(this, 5)
        panel.step = ActionHandler(this, 0)
        panel.primaryAction = SwitchTask(this, 0)
        panel.secondaryAction = SwitchTask(this, 6)
        adjustmentPanel = panel
        val guide = GestureHintPanel(wrapper, keyLayoutEngine, spec.gestures, metrics)
        // Hides the guide before forwarding to onGestureGuideDismissed, so the callback sees it
        // gone.
        guide.onDismiss = object : C.a_2 {
            override fun invoke(): Any {
                guide.visibility = View.GONE
                onGestureGuideDismissed.invoke()
                return Unit
            }
        }
        dismissPanel = guide
        loginTitle = TextView(wrapper).apply {
            text = "\u767b\u5f55\u540e\u4f7f\u7528 \u793a\u4f8b\u952e\u76d8"
            textSize = 18f
            gravity = Gravity.CENTER
        }
        loginHint = TextView(wrapper).apply {
            text = "\u767b\u5f55\u8d26\u53f7\u540e\u7ee7\u7eed\u6253\u5b57"
            textSize = 13f
            gravity = Gravity.CENTER
            setPadding(0, dp(8), 0, 0)
        }
        loginButton = TextView(wrapper).apply {
            text = "\u53bb\u767b\u5f55"
            textSize = 16f
            gravity = Gravity.CENTER
            setPadding(dp(36), dp(12), dp(36), dp(12))
            setOnClickListener(ClickDispatcher(1, this@KeyboardView))
        }
        // The panel is clickable and focusable so that, while it covers the keyboard, touches and
        // focus stop at it instead of reaching the keys below.
        loginPanel = LinearLayout(wrapper).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            visibility = View.GONE
            isClickable = true
            isFocusable = true
            addView(loginTitle)
            addView(loginHint)
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.topMargin = dp(20)
            addView(loginButton, params)
        }
        onOpenSignIn = LazyValue(5)
        onGestureGuideDismissed = LazyValue(5)
        // Each sink passes its value on, then re-renders on a later pass. A long press sends the
        // text to the translate panel.
        phrasePanel = ClipboardPanel(
            wrapper,
            onAction,
            PostingCallback(onHistoryToggle, this, 0),
            PostingCallback(onDeleteClip, this, 1),
            EditorEventHandler(this, 0),
            PostingCallback(onPhraseDelete, this, 2),
            PostingCallback(onPhraseSave, this, 3),
            onClipboardClear,
            DelegatingAction(haptics, 5)
        )
        wordCardView = WordCardView(wrapper, onAction)
        divider = View(wrapper).apply {
            visibility = View.GONE
        }
        scanlinePaint = Paint()
        // The view starts on the "white" theme. Because themeId is copied from this id later, an
        // unforced applyTheme with system following off returns early until selectTheme changes
        // the id.
        currentThemeId = "white"
        theme = spec.findTheme("white")

        // Children of a FrameLayout are drawn in the order they are added, so mainColumn goes
        // first, the popup overlay above it and the login panel last, on top of everything.
        addView(mainColumn, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // The announcer, the dot matrix and the candidate bar all fill the same candidate area,
        // with the bar on top.
        keyLayoutWrapper.addView(announcer, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        keyLayoutWrapper.addView(dotMatrix, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        keyLayoutWrapper.addView(candidateBar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mainColumn.addView(keyLayoutWrapper, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, candidateAreaHeight(1f)))
        mainColumn.addView(divider, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)))
        // The width is only a starting value: alignReadings later sets the width and left margin
        // to span the T9 digit keys.
        val readingsParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, readingsBarHeight(1f))
        readingsParams.topMargin = dp(metrics.readingBarGapDp)
        mainColumn.addView(optionBar, readingsParams)
        val side = dp(8)
        val top = dp(metrics.topGapDp)
        val bottom = dp(8)
        keyboard.setPadding(side, top, side, bottom)
        keyboardFrame.addView(keyboard, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Zero size until alignReadings gives the column margins that match the stacked-rows key
        // and sets both sizes to MATCH_PARENT.
        keyboardFrame.addView(functionBar, FrameLayout.LayoutParams(0, 0))
        keyboard.addOnLayoutChangeListener(ViewLayoutListener(this, 1))
        // The expanded grid and the tools panel use the keyboard's padding as their margins, so
        // they cover the same area as the keys. The emoji panel keeps only the vertical gaps and
        // spans the full width.
        val gridParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        gridParams.setMargins(side, top, side, bottom)
        keyboardFrame.addView(gridPanel, gridParams)
        val emojiParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        emojiParams.setMargins(0, top, 0, bottom)
        keyboardFrame.addView(categoryBar, emojiParams)
        val toolsParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        toolsParams.setMargins(side, top, side, bottom)
        keyboardFrame.addView(toolsPanel, toolsParams)
        mainColumn.addView(keyboardFrame, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(floatingOverlay, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        keyboard.onKeyPreview = ActionHandler(this, 1)
        addView(phrasePanel, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(translatePanel, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(wordCardView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(adjustmentPanel, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(dismissPanel, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(loginPanel, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        candidateBar.glossFor = EditorEventHandler(this, 2)
        candidateBar.cloudHintFor = EditorEventHandler(this, 3)
        candidateBar.visibleCountListener = EditorEventHandler(this, 4)
        dotMatrix.onCoveringChanged = EditorEventHandler(this, 5)
        // The dot matrix gathers its cells behind the first candidate.
        candidateBar.onFirstCandidate = LexiconQuery(2, dotMatrix, CoveringEffectView::class.java, "candidate", "candidate(Landroid/graphics/RectF;I)V", 0, 0)
        // Touches that start above the keys go to the candidate bar when they start just below it.
        keyboard.aboveKeys = EditorEventHandler(this, 6)
        setWillNotDraw(false)
        controller.stateListener = EditorEventHandler(this, 7)
        // The first render makes the views match the controller's current state before any change
        // reaches the listener.
        render(controller.state)

        hideTipTask = DeferredRunnable(this, 0)
        themeId = currentThemeId
        previewText = ""
        shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
        }
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The three-argument Typeface.create with a weight exists from API 28, and weight 100 is
        // the thin weight. Older versions fall back to the thin sans-serif family by name. The
        // preview bubble uses this unless the keyboard asks for the system font.
        keyTypeface = if (Build.VERSION.SDK_INT >= 28) {
            Typeface.create(Typeface.SANS_SERIF, 100, false)
        } else {
            Typeface.create("sans-serif-thin", Typeface.NORMAL)
        }
        textBounds = Rect()
    }

    /**
     * Null whenever no adjustment session exists.
     */
    val adjustmentDraft: KeyAccessibilityProvider?
        get() = adjustment?.position

    /**
     * 显示提示信息
     *
     * @param text          提示文本
     * @param durationMs    显示时长（毫秒）
     * @param dots          可选的点阵文本
     * @param action        可选的操作动作
     * @param actionLabel   操作按钮标签
     * @param announce      是否触发无障碍播报
     * @param cover         无点阵文本时，提示是否在下次输入时收起
     */
    @JvmOverloads
    fun showTip(
        text: String,
        durationMs: Long = 2000L,
        dots: String? = null,
        action: Action? = null,
        actionLabel: String? = null,
        announce: Boolean = dots != null,
        cover: Boolean = true
    ) {
        // 如果当前播报内容等于上一条提示，则清除播报
        if (announcer.contentDescription == lastAnnouncement) {
            setAnnouncement(null)
        }
        lastAnnouncement = text
        // The last flag is true only for a covering tip without dots. A tip with dots is never
        // marked to close on the next input, whatever cover says.
        val hint = Hint(text, action, actionLabel, dots, cover && dots == null)
        controller.setCorrection(hint)
        if (announce) {
            setAnnouncement(text)
        }
        // Removing the pending hide first restarts the timer for each tip. Example: tip A at 0 ms
        // for 2000 ms, then tip B at 1500 ms, hides at 3500 ms instead of being cut off at 2000
        // ms.
        removeCallbacks(hideTipTask)
        postDelayed(hideTipTask, durationMs)
    }

    /**
     * Resolves the theme id to paint with. Example: with system following on and night mode
     * active, the selected theme's dark id is used. When the id is unchanged and force is false,
     * nothing happens. Otherwise the theme is swapped, onThemeChanged is told before the
     * re-render, and render repaints every view.
     */
    fun applyTheme(configuration: Configuration, force: Boolean) {
        val spec = keyboardSpec
        val selected = spec.findTheme(themeId)
        val night = (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        val resolvedId = if (!followSystemTheme) {
            selected.id
        } else if (night) {
            selected.dark
        } else {
            selected.light
        }
        if (resolvedId == currentThemeId && !force) {
            return
        }
        currentThemeId = resolvedId
        val resolved = spec.findTheme(resolvedId)
        theme = resolved
        onThemeChanged?.invoke(resolved)
        render(controller.state)
    }

    fun candidateAreaHeight(scale: Float): Int {
        val base = keyboardSpec.params.candidateBarDp
        // The bar grows with the text scale. Example: base 40, scale 1.2 and density 2.75 give
        // 48 × 2.75 = 132 px.
        return ((scale * base) * resources.displayMetrics.density).toInt()
    }

    // 结束调整；保存失败时保持调整面板打开
    fun finishAdjustment(): Boolean {
        // Returns false only when there is no session and no "adjust" panel, meaning nothing was
        // finished. A failed save still returns true but leaves the panel open with its pending
        // state shown.
        if (adjustment == null && !controller.state.panels.contains("adjust")) {
            return false
        }
        if (!saveAdjustment()) {
            return true
        }
        closeAdjustment()
        return true
    }

    /**
     * Returns true when there is no session or it is not active, since there is nothing to save.
     * The last bind flag tells the panel whether the draft sits at the session's keys height with
     * offset 0.
     */
    fun saveAdjustment(): Boolean {
        val session = adjustment
        if (session == null || !adjustmentActive) {
            return true
        }
        val saved = adjustmentSave(session.position)
        val panel = adjustmentPanel
        // On failure the session is kept and marked pending, so finishAdjustment returns without
        // closing and a later Done retries the save.
        if (!saved) {
            adjustmentPending = true
            val draft = session.position
            panel.bind(draft, theme, true, draft.heightPercent == session.keys && draft.bottomOffsetDp == 0)
            return false
        }
        adjustmentActive = false
        adjustmentPending = false
        val draft = session.position
        panel.bind(draft, theme, false, draft.heightPercent == session.keys && draft.bottomOffsetDp == 0)
        return true
    }

    /**
     * The bubble and scanlines are drawn after the children, so they appear on top of every panel.
     */
    public override fun dispatchDraw(canvas: Canvas) {
        fun px(value: Float): Float = value * resources.displayMetrics.density

        super.dispatchDraw(canvas)
        val bounds = popupBounds
        if (bounds != null) {
            // 按键上方的放大预览气泡
            val keyWidth = bounds.width()
            // Example at density 2: a 30 px key gives 28 + 30 = 58 px, below the 92 px minimum, so
            // the bubble is 92 px wide and 104 px tall, ending 12 px above the key.
            val bubbleWidth = max(px(14f) + keyWidth, px(46f))
            val bubbleHeight = px(52f)
            val bubbleBottom = bounds.top - px(6f)
            // Keeps the bubble at least 2 dp inside both edges. The max keeps the range valid when
            // the view is narrower than the bubble, and the bubble is then pinned to the left
            // edge.
            val bubbleLeft = (bounds.centerX() - bubbleWidth / 2).coerceIn(
                px(2f),
                max(px(2f), width - px(2f) - bubbleWidth)
            )
            val bubble = RectF(bubbleLeft, bubbleBottom - bubbleHeight, bubbleWidth + bubbleLeft, bubbleBottom)
            val radius = px(10f)
            val fill = shadowPaint
            fill.color = Color.argb(70, 0, 0, 0)
            // The translucent shadow is drawn 1.5 dp lower, then the rect is moved back so the
            // fill and stroke sit over it.
            bubble.offset(0f, px(1.5f))
            canvas.drawRoundRect(bubble, radius, radius, fill)
            bubble.offset(0f, -px(1.5f))
            fill.color = theme.colorOf("keyBackground")
            canvas.drawRoundRect(bubble, radius, radius, fill)
            val stroke = strokePaint
            stroke.color = theme.colorOf("separator")
            stroke.strokeWidth = px(1f)
            canvas.drawRoundRect(bubble, radius, radius, stroke)
            val paint = textPaint
            paint.color = theme.colorOf("primaryText")
            paint.typeface = if (keyboard.systemFont) Typeface.DEFAULT else keyTypeface
            paint.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                keyboardSpec.params.keyLetterSp * 1.25f,
                resources.displayMetrics
            )
            val text = previewText
            paint.getTextBounds(text, 0, text.length, textBounds)
            // getTextBounds measures from the baseline origin, so subtracting left and top before
            // half the size centres the glyph ink itself, not its advance box.
            canvas.drawText(
                previewText,
                bubble.centerX() - textBounds.left - textBounds.width() / 2f,
                bubble.centerY() - textBounds.top - textBounds.height() / 2f,
                paint
            )
        }
        val current = theme
        // Draws a 1 dp line every 6 dp down the whole view. Setting alpha after the colour
        // replaces the colour's own alpha. Example: opacity 0.2 gives alpha 51.
        if (current.scanlineOpacity > 0f) {
            val paint = scanlinePaint
            paint.color = current.colorOf("scanline")
            paint.alpha = (theme.scanlineOpacity * 255).toInt()
            val step = dp(6).toFloat()
            var y = 0f
            while (y < height) {
                canvas.drawRect(0f, y, width.toFloat(), y + dp(1), paint)
                y += step
            }
        }
    }

    /**
     * Truncates toward zero. Example: 8 dp at density 2.75 gives 22 px.
     */
    fun dp(value: Int): Int {
        return (value * resources.displayMetrics.density).toInt()
    }

    fun closeAdjustment() {
        val session = adjustment
        // The session is cleared before the panel is closed. If that dispatch leads to a render,
        // the render finds no session and does not call finishAdjustment again.
        adjustment = null
        adjustmentActive = false
        adjustmentPending = false
        adjustmentPanel.visibility = View.GONE
        // The final height percent is handed to the controller before the preview callback, so the
        // preview reflects the saved height.
        if (session != null) {
            controller.setSelection(session.position.heightPercent)
        }
        onAdjustmentPreview()
        // Switches back to the keyboard only when "adjust" is still the top panel. The flag passed
        // to onAdjustmentFinished tells whether a session actually existed.
        if (controller.state.panels.lastOrNull() == "adjust") {
            onAction.invoke(ShowKeyboardAction.INSTANCE)
        }
        requestLayout()
        onAdjustmentFinished(session != null)
    }

    // 让读音条、读音列对齐到对应按键的位置
    fun alignReadings() {
        // Updates the key layout first, so the placements read below match the current key rects.
        keyboard.updateKeyLayout()
        val keys = keyboard.placements
        // The readings bar spans from the leftmost to the rightmost T9 digit key. Its params are
        // touched only on change, which avoids a layout loop from the layout listener.
        val anchors = keys.filter { it.key.t9Digit != null }.map { it.rect }
        if (anchors.isNotEmpty()) {
            val bar = optionBar
            val params = bar.layoutParams as LinearLayout.LayoutParams
            val left = anchors.minOf { it.left }.toInt()
            val barWidth = anchors.maxOf { it.right }.toInt() - left
            if (params.leftMargin != left || params.width != barWidth) {
                params.leftMargin = left
                params.width = barWidth
                bar.post(DeferredRunnable(this, 6))
            }
        }
        // The readings column takes the place of the key with stacked rows.
        val rowsKey = keys.firstOrNull { it.key.stack != null && it.key.stack.isNotEmpty() }
        if (rowsKey != null) {
            val rows = rowsKey.key.stack
            // Both arrays hold left, top, right and bottom. The right and bottom margins are
            // measured from the keyboard's edges: a 1080 px wide keyboard and a key whose right
            // edge is at 270 give a right margin of 810.
            val current = IntArray(4)
            val column = functionBar
            column.setVisibleRows(rows.size)
            val target = IntArray(4)
            val keyBounds = rowsKey.rect
            val params = column.layoutParams as FrameLayout.LayoutParams
            target[0] = keyBounds.left.toInt()
            target[1] = keyBounds.top.toInt()
            target[2] = keyboard.width - keyBounds.right.toInt()
            target[3] = keyboard.height - keyBounds.bottom.toInt()
            current[0] = params.leftMargin
            current[1] = params.topMargin
            current[2] = params.rightMargin
            current[3] = params.bottomMargin
            if (!current.contentEquals(target)) {
                params.setMargins(target[0], target[1], target[2], target[3])
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                column.post(DeferredRunnable(this, 7))
                return
            }
        }
    }

    /**
     * Does nothing without a session. Otherwise the draft becomes active with no pending failure,
     * its height is previewed through the controller, and the panel is bound in its normal state.
     */
    fun startAdjustment() {
        val session = adjustment ?: return
        val draft = session.position
        adjustmentActive = true
        adjustmentPending = false
        controller.setSelection(draft.heightPercent)
        onAdjustmentPreview()
        requestLayout()
        val atDefault = draft.heightPercent == session.keys && draft.bottomOffsetDp == 0
        adjustmentPanel.bind(draft, theme, false, atDefault)
    }

    /**
     * The candidate bar height in pixels, times the ratio, is truncated, clamped to the minimum
     * and maximum, then scaled. Example at density 2: 40 dp gives 80, ratio 0.5 gives 40, clamped
     * to a 24 dp minimum gives 48, and scale 1 keeps 48. The scale is applied after the clamp, so
     * the result can exceed the maximum.
     */
    fun readingsBarHeight(scale: Float): Int {
        val spec = keyboardSpec
        val base = dp(spec.params.candidateBarDp).toFloat()
        val metrics = spec.params
        return ((base * metrics.readingBarRatio).toInt()
            .coerceIn(dp(metrics.readingBarMinDp), dp(spec.params.readingBarMaxDp)) * scale).toInt()
    }

    /**
     * Brings every view in line with the state and the current theme. It runs on each controller
     * state change, on theme changes, when readingsOnLeft changes, and from the constructor.
     * getValue throws if the state's slot has no layout in the spec.
     */
    fun render(state: KeyboardState) {
        val spec = keyboardSpec
        val layoutId = state.slot
        val layout = spec.keyboards.getValue(layoutId) as LayoutSpec
        divider.setBackgroundColor(theme.colorOf("separator"))
        val background = GradientDrawable()
        background.setColor(theme.colorOf("keyboardBackground"))
        val metrics = spec.params
        val radius = dp(metrics.keyboardTopCornerDp.toInt()).toFloat()
        // The radii go top-left, top-right, bottom-right, bottom-left, each as x and y, so only
        // the top two corners are rounded.
        background.cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        setBackground(background)
        loginPanel.setBackgroundColor(theme.colorOf("keyboardBackground"))
        loginTitle.setTextColor(theme.colorOf("primaryText"))
        loginHint.setTextColor(theme.colorOf("secondaryText"))
        val button = loginButton
        button.setTextColor(theme.colorOf("primaryText"))
        val buttonBackground = GradientDrawable()
        buttonBackground.setColor(theme.colorOf("keyBackground"))
        buttonBackground.cornerRadius = dp(10).toFloat()
        buttonBackground.setStroke(dp(1), theme.colorOf("separator"))
        button.background = buttonBackground
        val candidates = controller.currentList()
        val matrix = dotMatrix
        val hint = state.hint

        // 仅当点阵字体包含全部字符且宽度放得下时才用点阵显示提示
        val dots: String? = run {
            // Dots are used only for a hint that has dot text, on a matrix that has columns, when
            // every character has a glyph and the text fits.
            val text = hint?.dots ?: return@run null
            val columns = matrix.grid.columns
            if (columns <= 0) {
                return@run null
            }
            val font = spec.dotFont
            for (ch in text) {
                if (!font.glyphs.containsKey(ch)) {
                    return@run null
                }
            }
            // Each glyph's width is the length of its first row, or the font width when it has no
            // rows, plus a 1-column gap. The trailing gap is dropped. Example: two 5-wide glyphs
            // give 12, minus 1 is 11, which fits when there are at least 11 columns.
            var textWidth = 0
            for (ch in text) {
                val glyph = (font.glyphs[ch] as List<*>?)?.firstOrNull() as String?
                textWidth += (glyph?.length ?: font.width) + 1
            }
            if (textWidth - 1 <= columns) text else null
        }

        candidateBar.updateCandidates(state, candidates, theme, dots != null)
        // While the matrix covers the bar, a frame whose dots go away keeps its current timestamp
        // instead of being backdated.
        val keepFrame = candidateBar.covered && dots == null
        val plainHint = hint != null && dots == null
        val dimColor = theme.colorOf("secondaryText")
        val litColor = theme.colorOf("dotMatrixLit")
        // The matrix is redrawn for a colour change only when a colour actually differs.
        if (dimColor != matrix.colorHint || litColor != matrix.colorListening) {
            matrix.colorHint = dimColor
            matrix.colorListening = litColor
            matrix.invalidate()
        }
        // The dots are refreshed when they appear, disappear or change text. When there were none
        // before and none now, or the same text is shown again, nothing is done.
        if ((dots != null || matrix.dotsShown) && (dots == null || !matrix.dotsShown || dots != matrix.heightText)) {
            matrix.dotsShown = dots != null
            if (dots != null) {
                matrix.heightText = dots
                val grid = matrix.grid
                matrix.heights = matrix.heightMap.layoutWord(grid.columns, grid.rows, dots)
            }
            // When dots are cleared and not covering, the timestamp is moved back by the fade
            // length, so the change looks a full fade old. New dots and covering frames are
            // stamped with the current time.
            matrix.waveStart = SystemClock.uptimeMillis() - (if (dots == null && !keepFrame) metrics.motionShortMs else 0L)
            matrix.invalidate()
        }
        // disperse follows whether a hint is shown without dots. Its start time restarts only when
        // that changes.
        if (plainHint != matrix.disperse) {
            matrix.disperse = plainHint
            matrix.hintStart = SystemClock.uptimeMillis()
            matrix.invalidate()
        }
        matrix.notifyStateChanged()

        val keys = keyboard
        // A new layout id or a new height percent forces a full relayout. Anything less at most
        // redraws the keys.
        val relayout = !(keys.layout?.id == layout.id && keys.inputState?.heightPercent == state.heightPercent)
        val overlay = state.popup
        val language = state.language
        // The theme is compared by identity, so any new Theme object redraws even if its colours
        // match. The listed fields are the only state changes that redraw keys on the same layout:
        // the labels follow shift, language and field.
        val redraw = if (!relayout && keys.theme === theme) {
            val previous = keys.inputState
            !(previous.shift == state.shift &&
                previous.language == language &&
                previous.enterLabel == state.enterLabel &&
                previous.popup == overlay &&
                previous.field == state.field &&
                previous.ink == state.ink)
        } else {
            true
        }
        keys.layout = layout
        keys.inputState = state
        keys.theme = theme
        if (relayout) {
            // Clearing the placements on relayout keeps stale key rects from being used before the
            // new layout runs.
            keys.placements = emptyList()
            keys.requestLayout()
        }
        if (redraw) {
            keys.invalidate()
        }

        // && binds tighter than ||. Every "t9" layout counts, except "t9num", which counts only
        // when the language is "zh" and T9 pinyin is on.
        val isT9 = layout.kind == "t9" && (layoutId != "t9num" || language == "zh" && state.t9)
        var options: List<*> = emptyList<String>()
        // Readings are offered only while something is being composed. Picked readings alone still
        // count as having readings.
        if (state.composing.isNotEmpty()) {
            options = state.readings
        }
        val picked = state.t9Picked
        val hasReadings = isT9 && (picked.isNotEmpty() || options.isNotEmpty())
        val panels = state.panels
        val expanded = state.expanded
        val noPanel = panels.isEmpty() && !expanded
        if (isT9) {
            keys.post(DeferredRunnable(this, 1))
        }

        val bar = optionBar
        // In T9 the bar shows unless readings go on the left. The column needs actual readings,
        // the left side, and neither a panel nor the expanded grid. Whenever bind reports true,
        // the view scrolls back to the start.
        bar.visibility = if (isT9 && !readingsOnLeft) View.VISIBLE else View.GONE
        if (bar.visibility == View.VISIBLE) {
            if (bar.adapter.bind(bar.tabRow, picked, options, state.generation, theme, SpeechAndViewHelper(4, bar))) {
                bar.scrollTo(0, 0)
            }
        }
        val column = functionBar
        column.visibility = if (hasReadings && readingsOnLeft && noPanel) View.VISIBLE else View.GONE
        if (column.visibility == View.VISIBLE) {
            val fill = theme.colorOf("functionKeyBackground")
            val border = theme.colorOf("keyBorder")
            val backdrop = column.background
            // The column's backdrop is updated and redrawn only when its fill or border colour
            // changes.
            if (fill != backdrop.fillColor || border != backdrop.strokeColor) {
                backdrop.fillColor = fill
                backdrop.strokeColor = border
                backdrop.invalidateSelf()
            }
            if (column.adapter.bind(column.contentLayout, picked, options, state.generation, theme, SpeechAndViewHelper(3, column))) {
                column.scrollView.scrollTo(0, 0)
            }
            column.invalidate()
        }

        val showEmoji = panels.contains("emoji")
        // Takes the last clipboard or phrases entry in the panel list, so whichever of the two was
        // opened later is shown.
        val sheet = panels.lastOrNull { it == "clipboard" || it == "phrases" }
        val showSheet = sheet != null
        val emoji = categoryBar
        // A category is chosen only on the render where the emoji panel becomes visible, so the
        // user's choice survives later renders.
        if (showEmoji && emoji.visibility != View.VISIBLE) {
            // 打开表情面板时优先选中“最近”，没有可显示的最近表情时选第一个其他分类
            val categories = emoji.categories
            var index = categories.indexOfFirst { (it as EmojiCategory).id == "recent" }
            val hasRecent = index >= 0 && (emoji.recentEmojis.invoke() as Iterable<*>).any { emoji.supportsEmoji(it as String) }
            if (!hasRecent) {
                val recentIndex = index
                // Example: with "recent" at index 0 and no displayable recent emoji, index 1 is
                // chosen. With no "recent" at all (index -1), index 0 is chosen. With "recent" as
                // the only category, nothing else matches and 0 is used.
                index = categories.indices.firstOrNull { it != recentIndex } ?: 0
            }
            emoji.selectCategory(index)
        }
        emoji.visibility = if (showEmoji) View.VISIBLE else View.GONE

        val grid = gridPanel
        // Only on the render that hides the grid, its count is set to -1 and it scrolls back to
        // the top.
        if (!expanded && grid.visibility == View.VISIBLE) {
            grid.lastCount = -1
            grid.scrollTo(0, 0)
        }
        grid.visibility = if (expanded) View.VISIBLE else View.GONE

        val showTools = panels.contains("tools")
        val toolsView = toolsPanel
        // Only on the render that opens the tools panel, it is reset to no mode, its first page
        // and the start of its pager.
        if (showTools && toolsView.visibility != View.VISIBLE) {
            toolsView.setMode(null)
            toolsView.pageIndex = 0
            toolsView.pager.scrollTo(0, 0)
            toolsView.pageDots.invalidate()
        }
        toolsView.visibility = if (showTools) View.VISIBLE else View.GONE
        if (showTools) {
            toolsView.applyTheme(theme)
        }
        // INVISIBLE rather than GONE keeps the keys measured. The frame's height comes from the
        // wrap-content keys, so the match-parent panels over them keep the same height.
        keys.visibility = if (!showEmoji && !showTools && !expanded) View.VISIBLE else View.INVISIBLE
        if (showEmoji) {
            emoji.colors = theme
            emoji.updateTabs()
            emoji.renderEmojis(theme)
            val corner = ViewUtils.dpFloatToPx(emoji, 20f)
            emoji.backButton.setTextColor(theme.colorOf("primaryText"))
            val backBackground = GradientDrawable()
            backBackground.setColor(theme.colorOf("functionKeyBackground"))
            // The back button rounds its right-hand corners (top-right, bottom-right) and the
            // delete button its left-hand ones, matching the order of the radii.
            backBackground.cornerRadii = floatArrayOf(0f, 0f, corner, corner, corner, corner, 0f, 0f)
            emoji.backButton.background = backBackground
            val deleteBackground = GradientDrawable()
            deleteBackground.setColor(theme.colorOf("functionKeyBackground"))
            deleteBackground.cornerRadii = floatArrayOf(corner, corner, 0f, 0f, 0f, 0f, corner, corner)
            emoji.deleteButton.background = deleteBackground
            emoji.deleteButton.invalidate()
        }
        val frame = keyboardFrame
        if (expanded) {
            // The expanded grid is bound with the key frame's current width.
            grid.bindCandidates(state, candidates, theme, frame.width)
        }

        val sheetPanel = phrasePanel
        // The mode is set only on opening. The refresh after it runs on every render while the
        // sheet is shown, with fresh phrases, clipboard items and history flag.
        if (sheet != null && sheetPanel.visibility != View.VISIBLE) {
            sheetPanel.mode = if (sheet == "phrases") "phrases" else "clipboard"
            sheetPanel.refresh()
        }
        sheetPanel.visibility = if (showSheet) View.VISIBLE else View.GONE
        if (showSheet) {
            val phrases = phraseProvider()
            val entries = phraseEntries()
            val enabled = clipboardEnabled()
            sheetPanel.phrases = phrases
            sheetPanel.clipboardItems = entries
            sheetPanel.historyOn = enabled
            sheetPanel.theme = theme
            sheetPanel.refresh()
        }

        val showTranslate = panels.contains("translate")
        val translate = translatePanel
        translate.visibility = if (showTranslate) View.VISIBLE else View.GONE
        if (showTranslate) {
            translate.panel.setBackgroundColor(theme.colorOf("keyboardBackground"))
            translate.titleView.setTextColor(theme.colorOf("primaryText"))
            translate.closeButton.setTextColor(theme.colorOf("secondaryText"))
            val input = translate.sourceText
            input.setTextColor(theme.colorOf("secondaryText"))
            input.background = ViewUtils.createRoundedBackground(
                0,
                ViewUtils.dpFloatToPx(translate, 12f),
                theme.colorOf("separator"),
                ViewUtils.dpToPx(translate, 1)
            )
            val result = translate.resultText
            result.setTextColor(theme.colorOf("primaryText"))
            result.background = ViewUtils.createRoundedBackground(
                theme.colorOf("keyBackground"),
                ViewUtils.dpFloatToPx(translate, 12f),
                theme.colorOf("separator"),
                ViewUtils.dpToPx(translate, 1)
            )
            translate.hintText.setTextColor(theme.colorOf("secondaryText"))
            for (view in listOf(translate.speakButton, translate.retryButton)) {
                view.setTextColor(theme.colorOf("selected"))
                view.background = ViewUtils.createRoundedBackground(
                    0,
                    ViewUtils.dpFloatToPx(translate, 14f),
                    theme.colorOf("separator"),
                    ViewUtils.dpToPx(translate, 1)
                )
            }
        }
        // Fires once per opening, because translateShown is updated right after.
        if (showTranslate && !translateShown) {
            onTranslateOpen()
        }
        translateShown = showTranslate

        val card = state.card
        val cardView = wordCardView
        cardView.visibility = if (card != null) View.VISIBLE else View.GONE
        // bind runs even when there is no card, so the card view always gets the current state and
        // theme.
        cardView.bind(card, theme)

        val adjusting = controller.state.panels.contains("adjust")
        if (adjusting && adjustment == null) {
            val draft = adjustmentRead.invoke() as KeyAccessibilityProvider
            val density = resources.displayMetrics.density
            // Example of the fallback: with no bottomPosition, an inset of 132 px and a draft
            // offset of 10 dp at density 2.75 give 132 − 27 = 105 px, which is about 38 dp. With a
            // 40 dp maximum, 38 is kept, and the offset range starts at −38.
            val position = bottomPosition?.invoke()
                ?: bottomInset?.invoke()?.let { it - (draft.bottomOffsetDp * density).toInt() }
                ?: 0
            // 当前位置换算为 dp 偏移，限制在 0 到最大偏移之间
            val rounded = max((position / density).roundToInt(), 0)
            val maxOffset = metrics.bottomOffsetDpMax
            val offset = if (rounded > maxOffset) maxOffset else rounded
            // The offset may go down by the current position, so the keyboard can reach the
            // bottom edge. A reset returns to the default height and offset 0.
            adjustment = LexiconEntry(
                draft,
                metrics.heightPercentMin..metrics.heightPercentMax,
                -offset,
                metrics.bottomOffsetDpMax,
                metrics.heightPercentDefault
            )
        }
        // When the state drops "adjust" while a session exists, the draft is saved and closed. If
        // the save fails, the session stays.
        if (!adjusting && adjustment != null) {
            finishAdjustment()
        }
        val panel = adjustmentPanel
        panel.visibility = if (adjusting) View.VISIBLE else View.GONE
        // While adjusting, the main column and all its children are hidden from accessibility, so
        // only the adjustment panel is read.
        mainColumn.importantForAccessibility = if (adjusting) {
            View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        } else {
            View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
        }
        val session = adjustment
        if (session != null) {
            val draft = session.position
            // Rebinding on every render keeps the panel's pending flag and its at-default flag
            // current.
            panel.bind(draft, theme, adjustmentPending, draft.heightPercent == session.keys && draft.bottomOffsetDp == 0)
        }
        val guide = dismissPanel
        if (guide.visibility == View.VISIBLE) {
            guide.applyTheme(theme)
        }

        val overlayView = floatingOverlay
        if (overlay != null) {
            val labels = overlay.chars
            // The key rects are in the keyboard's coordinates. Each one is shifted by the
            // keyboard's left plus the frame's left horizontally, and by the frame's top
            // vertically, to place it in this view's coordinates.
            val rects = keys.candidateRects(overlay.keyId, labels.size)
            val shifted = rects.map { rect ->
                val moved = RectF(rect)
                val left = frame.left
                moved.offset((keys.left + left).toFloat(), frame.top.toFloat())
                moved
            }
            overlayView.visibility = View.VISIBLE
            overlayView.glyphRects = shifted
            overlayView.labels = labels
            overlayView.selectedIndex = overlay.selected
            overlayView.theme = theme
            overlayView.invalidate()
        } else {
            overlayView.visibility = View.GONE
        }
        // Requests a redraw, so dispatchDraw repaints the preview bubble and scanlines with the
        // new theme.
        invalidate()
    }

    /**
     * Forces the re-render, so a change that resolves to the same id, such as turning system
     * following on, still repaints.
     */
    fun selectTheme(id: String, followSystem: Boolean) {
        themeId = id
        followSystemTheme = followSystem
        val configuration = resources.configuration
        applyTheme(configuration, true)
    }

    // 相同内容先清空再设置，以便重复播报
    fun setAnnouncement(text: String?) {
        // A null text clears the announcer. A repeated text is first set to null so the change is
        // announced again.
        val view = announcer
        if (text != null && view.contentDescription == text) {
            view.contentDescription = null
        }
        view.contentDescription = text
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        // Any adjustment is ended before the configuration is handled. applyTheme is not forced,
        // so only a day/night variant change re-renders.
        finishAdjustment()
        super.onConfigurationChanged(newConfig)
        applyTheme(newConfig, false)
    }

    public override fun onDetachedFromWindow() {
        // Ends any adjustment when the view leaves the window. If the save fails, the panel stays
        // open.
        finishAdjustment()
        super.onDetachedFromWindow()
    }

    /**
     * Padding is set only when the inset differs, since setPadding asks for another layout. The
     * column is measured with an unspecified height so it takes its natural height. Every overlay
     * is measured exactly to that height, not including the padding. The view's own height ignores
     * the parent's height spec: a 800 px column with a 60 px inset gives 860.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val inset = bottomInset?.invoke()
        if (inset != null && inset != paddingBottom) {
            setPadding(paddingLeft, paddingTop, paddingRight, inset)
        }
        val column = mainColumn
        measureChild(column, widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val measuredHeight = column.measuredHeight
        val totalHeight = paddingBottom + measuredHeight
        val exactWidth = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY)
        val exactHeight = View.MeasureSpec.makeMeasureSpec(column.measuredHeight, View.MeasureSpec.EXACTLY)
        floatingOverlay.measure(exactWidth, exactHeight)
        phrasePanel.measure(exactWidth, exactHeight)
        translatePanel.measure(exactWidth, exactHeight)
        wordCardView.measure(exactWidth, exactHeight)
        adjustmentPanel.measure(exactWidth, exactHeight)
        dismissPanel.measure(exactWidth, exactHeight)
        loginPanel.measure(exactWidth, exactHeight)
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), totalHeight)
    }

    public override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // Reacts only when this view itself is hidden, not when a child changes visibility.
        if (changedView === this && visibility != View.VISIBLE) {
            finishAdjustment()
        }
        super.onVisibilityChanged(changedView, visibility)
    }

    public override fun onWindowVisibilityChanged(visibility: Int) {
        // A window that is no longer visible also ends the adjustment.
        if (visibility != View.VISIBLE) {
            finishAdjustment()
        }
        super.onWindowVisibilityChanged(visibility)
    }

    fun setShuangpinFaces(faces: String?) {
        // Passing null, or a name with no scheme in the spec, sets the keyboard's table to null.
        val table = if (faces != null) keyboardSpec.shuangpinSchemes[faces] else null
        keyboard.shuangpin = table as ShuangpinTable?
    }

    companion object {
        // Read by this view's default callbacks (app.bridge.LazyValue kinds 4 to 6).
        const val defaultCount: Int = 0
    }
}
