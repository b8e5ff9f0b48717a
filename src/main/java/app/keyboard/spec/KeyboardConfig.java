/*
 * Loads every declarative keyboard asset eagerly in the constructor, in this order: the tuning
 * values from params.json, five fixed theme files, the icon table, emoji and kaomoji data, the
 * language catalog, the shuangpin scheme, the dot-matrix font, the gesture entries, and one layout
 * per profile slot. All reads go through readText, which opens a path with source and decodes it
 * as UTF-8; readJson wraps its result in a JSONObject. After loading, the constructor cross-checks
 * the pieces against each other and throws on the first inconsistency. Any failure, checked or
 * not, leaves the constructor unchanged through sneakyThrow. findTheme then serves lookups over
 * the loaded themes.
 */
package app.keyboard.spec;

import android.graphics.Color;

import app.action.DotFont;
import app.action.DotMatrixStyle;
import app.action.EmojiCategory;
import app.action.HandwritingParams;
import app.action.KnownActions;
import app.action.Params;
import app.action.ShuangpinTable;
import app.action.Theme;
import app.action.VoiceGain;

import app.dict.WordListKt;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import kotlin.io.CloseableKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import kotlin.io.TextStreamsKt;
import kotlin.collections.SetsKt;

/** 声明式键盘布局、主题与参数的加载结果。 */
public final class KeyboardConfig {

    /** 资源来源 */
    public final AssetOpener source;

    // =====================================================================
    // 系统参数，对应 params.json
    // =====================================================================
    public final Params params;

    // =====================================================================
    // 主题集合，对应 theme 目录下的各份 JSON
    // =====================================================================
    public final ArrayList themes;

    // =====================================================================
    // 图标表，对应 icons.json；键所引用的图标由加载期校验
    // =====================================================================
    public final LinkedHashMap icons;

    /** 表情数据，对应 data/emoji.json 的分类数组 */
    public final ArrayList emojiCategories;

    /** 颜文字数据，对应 data/kaomoji.json */
    public final ArrayList kaomojis;

    /** 语言注册表，对应 languages.json */
    public final LanguageCatalog languages;

    /** 双拼方案表，对应 shuangpin 目录下的各份 JSON */
    public final LinkedHashMap shuangpinSchemes;

    /** 点阵字库，对应 data/dotfont.json */
    public final DotFont dotFont;

    // =====================================================================
    // 手势条目，对应 gestures.json 的手势条目数组
    // =====================================================================
    public final ArrayList gestures;

    /** 槽位键盘表，键为槽位名，对应 profile.json 的 slots */
    public final LinkedHashMap keyboards;

    /**
     * Reads and validates everything in one pass, so a built instance has passed every check
     * below; a missing required JSON key, a malformed colour or a failed check aborts construction
     * with no partial object. Strict getX calls mark required keys, and optX calls with a default
     * mark optional ones.
     */
    public KeyboardConfig(AssetOpener source) {
        try {
            // Assigned before any read, because readJson and readText open files through
            // this.source; moving this line lower would make the first readJson fail.
            this.source = source;
            // Each section object is required, so params.json without, for example, a "motion" or
            // "popup" object throws before any Params exists.
            JSONObject paramsRoot = readJson("params.json");
            JSONObject sizing = paramsRoot.getJSONObject("sizing");
            JSONObject gestureTimings = paramsRoot.getJSONObject("gestures");
            JSONObject textSizes = paramsRoot.getJSONObject("text");
            JSONObject skinCfg = paramsRoot.getJSONObject("keys");
            JSONObject popupCfg = paramsRoot.getJSONObject("popup");
            JSONObject candCfg = paramsRoot.getJSONObject("candidates");
            JSONObject motionCfg = paramsRoot.getJSONObject("motion");
            // rowUnits is the total width every layout row must add up to. The validation loop
            // near the end compares each row against it, so changing this value means every layout
            // file's widths must change with it.
            float rowUnits = (float) paramsRoot.getJSONObject("grid").getDouble("rowUnits");
            // keyHeightDp, paddingDp, rowGapDp and keyGapDp are keyed maps rather than single
            // numbers; each comes from a nested object under sizing and goes to Params unchanged.
            LinkedHashMap keyHeightDp = WordListKt.parseIntMap(sizing.getJSONObject("keyHeightDp"));
            // The candidate bar height is split into a normal and a landscape value under one
            // object, and both keys are required.
            int candidateBarDp = sizing.getJSONObject("candidateBarDp").getInt("normal");
            int candidateBarLd =
                    sizing.getJSONObject("candidateBarDp").getInt("landscape");
            LinkedHashMap paddingDp = WordListKt.parseIntMap(sizing.getJSONObject("paddingDp"));
            LinkedHashMap rowGapDp = WordListKt.parseIntMap(sizing.getJSONObject("rowGapDp"));
            LinkedHashMap keyGapDp = WordListKt.parseIntMap(sizing.getJSONObject("keyGapDp"));
            int narrowWidthDp = sizing.getInt("narrowWidthDp");
            int tinyWidthDp = sizing.getInt("tinyWidthDp");
            int landscapeMinWidthDp = sizing.getInt("landscapeMinWidthDp");
            // All three ratios come from the same heightAdaptive object and are narrowed from
            // double to float, as are every other fractional value in this constructor.
            float heightMinRatio =
                    (float) sizing.getJSONObject("heightAdaptive").getDouble("minScreenWidthRatio");
            float heightRatio =
                    (float) sizing.getJSONObject("heightAdaptive").getDouble("maxScreenHeightRatio");
            float heightRatioLd =
                    (float) sizing.getJSONObject("heightAdaptive").getDouble("maxLandscapeScreenHeightRatio");
            // The height percent bounds and default go to Params as read; apart from rowUnits,
            // this constructor checks none of the params values.
            int heightPctMin = sizing.getJSONObject("heightPercent").getInt("min");
            int heightPctMax = sizing.getJSONObject("heightPercent").getInt("max");
            int heightPctDef = sizing.getJSONObject("heightPercent").getInt("default");
            int bottomOffsetMax = sizing.getInt("bottomOffsetDpMax");
            float adjustOverlayAlpha = (float) sizing.getDouble("adjustOverlayOpacity");
            int minKeyHeightDp = sizing.getInt("minKeyHeightDp");
            // The reading bar values all come from one nested object; each is looked up again with
            // getJSONObject, so a missing readingBar object fails at its first use here.
            float readingRatio =
                    (float) sizing.getJSONObject("readingBar").getDouble("ratio");
            int readingMinDp = sizing.getJSONObject("readingBar").getInt("minDp");
            int readingMaxDp = sizing.getJSONObject("readingBar").getInt("maxDp");
            int readingGapDp = sizing.getJSONObject("readingBar").getInt("gapDp");
            float readingSp = (float) sizing.getJSONObject("readingBar").getDouble("textDp");
            int readingWeight = sizing.getJSONObject("readingBar").getInt("weight");
            int readingHPad = sizing.getJSONObject("readingBar").getInt("chipPaddingHDp");
            int readingChipGap = sizing.getJSONObject("readingBar").getInt("chipGapDp");
            int emojiTabBar = sizing.getInt("emojiCategoryBarDp");
            // Gesture timings are read with getLong and distance thresholds with getInt; the
            // counts and ratios in this section use getInt and getDouble.
            long longPress = gestureTimings.getLong("longPressMs");
            long letterHold = gestureTimings.getLong("letterHoldMs");
            long trackpadHold = gestureTimings.getLong("trackpadHoldMs");
            long repeatStart = gestureTimings.getLong("repeatStartMs");
            long repeatFirst = gestureTimings.getLong("repeatFirstMs");
            long repeatFast = gestureTimings.getLong("repeatFastMs");
            int repeatAccel = gestureTimings.getInt("repeatFastAfterCount");
            long shiftTap = gestureTimings.getLong("shiftDoubleTapMs");
            int hotExpand = gestureTimings.getInt("hotZoneExpandDp");
            int hotShrink = gestureTimings.getInt("hotZoneShrinkDp");
            int voiceCancel = gestureTimings.getInt("voiceCancelDp");
            int spaceSwipe = gestureTimings.getInt("spaceSwipeDp");
            int swipeUpDp = gestureTimings.getInt("keySwipeUpDp");
            int followEntry = gestureTimings.getInt("backspaceFollowEntryDp");
            int followStep = gestureTimings.getInt("backspaceFollowStepDp");
            int followClearUp = gestureTimings.getInt("backspaceClearUpDp");
            int followRestore = gestureTimings.getInt("backspaceRestoreDownDp");
            int trackpadStep = gestureTimings.getInt("trackpadStepDp");
            int trackpadLine = gestureTimings.getInt("trackpadLineDp");
            int trackpadAccelFromDps =
                    gestureTimings.getInt("trackpadAccelFromDpS");
            int trackpadAccelFullDps =
                    gestureTimings.getInt("trackpadAccelFullDpS");
            float trackpadAccelMaxGain =
                    (float) gestureTimings.getDouble("trackpadAccelMaxGain");
            float centerLock = (float) gestureTimings.getDouble("centerLockRatio");
            float letterSp = (float) textSizes.getDouble("keyLetterSp");
            float t9Sp = (float) textSizes.getDouble("t9GroupSp");
            float fnSp = (float) textSizes.getDouble("functionKeySp");
            float landscapeLetter = (float) textSizes.getDouble("landscapeSpDelta");
            float adaptiveStep = (float) textSizes.getDouble("labelGrowth");
            float labelMinDp = (float) textSizes.getDouble("minKeyLabelDp");
            String biasTop = textSizes.getString("symbolBiasTop");
            String biasBottom = textSizes.getString("symbolBiasBottom");
            float biasTopRatio = (float) textSizes.getDouble("biasTopRatio");
            float biasBottomRatio = (float) textSizes.getDouble("biasBottomRatio");
            // sizeSteps becomes a Float list in file order; an empty JSON array gives an empty
            // list and is not rejected here.
            JSONArray adaptiveStepsArr = textSizes.getJSONArray("sizeSteps");
            ArrayList adaptiveSteps =
                    new ArrayList(adaptiveStepsArr.length());
            for (int i = 0, n = adaptiveStepsArr.length(); i < n; i++) {
                adaptiveSteps.add((float) adaptiveStepsArr.getDouble(i));
            }
            // Skin values come from the "keys" section of params.json, but topGapDp below is read
            // from sizing even though it is passed among these values.
            float keyCorner = (float) skinCfg.getDouble("cornerDp");
            float popupCorner = (float) skinCfg.getDouble("panelCornerDp");
            long pressDur = skinCfg.getLong("pressAnimMs");
            float pressScale = (float) skinCfg.getDouble("pressScale");
            int iconMaxDp = skinCfg.getInt("iconMaxDp");
            int iconMinDp = skinCfg.getInt("iconMinDp");
            int iconInsetDp = skinCfg.getInt("iconInsetDp");
            int hintIconDp = skinCfg.getInt("hintIconDp");
            float topCornerDp = (float) skinCfg.getDouble("keyboardTopCornerDp");
            float shadowDp = (float) skinCfg.getDouble("shadowOffsetDp");
            float iconStrokeDp = (float) skinCfg.getDouble("iconStrokeDp");
            float iconInkRatio = (float) skinCfg.getDouble("iconInkRatio");
            int topGapDp = sizing.getInt("topGapDp");
            int shadowAlpha = skinCfg.getInt("shadowAlpha");
            // Variant popup geometry, all required integers from the popup section.
            int variantCellDp = popupCfg.getInt("cellDp");
            int variantGapDp = popupCfg.getInt("cellGapDp");
            int variantPadDp = popupCfg.getInt("paddingDp");
            int variantAboveDp = popupCfg.getInt("aboveKeyDp");
            int variantEdgeDp = popupCfg.getInt("edgeMinDp");
            int variantHeadroomDp = popupCfg.getInt("headroomDp");
            // Candidate bar settings: chip geometry, text sizes, gloss rows, swipe thresholds,
            // expanded grid columns and action slot widths, all required.
            int chipMinDp = candCfg.getInt("chipMinWidthDp");
            int chipHPad = candCfg.getInt("chipPaddingHDp");
            int chipGapDp = candCfg.getInt("chipGapDp");
            int chipFirstDp = candCfg.getInt("chipFirstGapDp");
            float candidateSp = (float) candCfg.getDouble("candidateTextDp");
            float glossSp = (float) candCfg.getDouble("glossTextDp");
            float hintSp = (float) candCfg.getDouble("hintTextDp");
            int glossRowDp = candCfg.getInt("glossRowDp");
            int glossGapDp = candCfg.getInt("glossGapDp");
            int glossMaxWidthDp = candCfg.getInt("glossMaxWidthDp");
            int candidateSwipeUpDpCfg = candCfg.getInt("chipSwipeUpDp");
            int candidateSwipeDownDpCfg = candCfg.getInt("barSwipeDownHideDp");
            int candidateMinHeightDps = candCfg.getInt("chipMinHeightDp");
            int expandColDps =
                    candCfg.getInt("expandedColumnDp");
            int expandMinColsCfg = candCfg.getInt("expandedColumnsMin");
            int expandMaxColsCfg = candCfg.getInt("expandedColumnsMax");
            int actionDp = candCfg.getInt("actionSlotDp");
            int actionNarrowDp = candCfg.getInt("actionSlotNarrowDp");
            // pasteSuggestMs and pastePreviewChars are read as a duration and a character count,
            // and both go straight into Params.
            long pasteTtl = candCfg.getLong("pasteSuggestMs");
            int pasteChars = candCfg.getInt("pastePreviewChars");
            // Email suffixes keep their JSON order; getString on each element means every entry
            // must be present.
            JSONArray emailArr = candCfg.getJSONArray("emailSuffixes");
            ArrayList emailSuffixes =
                    new ArrayList(emailArr.length());
            for (int i = 0, n = emailArr.length(); i < n; i++) {
                emailSuffixes.add(emailArr.getString(i));
            }
            // Both translation waits are read with getLong, like the other durations.
            long translateWait = candCfg.getLong("wordbookGlossWaitMs");
            long translateIdle = candCfg.getLong("glossTranslateIdleMs");
            // The dot-matrix style is nested under candidates, not at the root, and is built into
            // a DotMatrixStyle before Params because Params takes it as a single argument.
            JSONObject matrixCfg = candCfg.getJSONObject("matrix");
            float matrixCellDp = (float) matrixCfg.getDouble("cellDp");
            float matrixGapDp = (float) matrixCfg.getDouble("gapDp");
            float matrixCornerDp = (float) matrixCfg.getDouble("cornerDp");
            // Breathing periods are whole milliseconds read as int, while the shape, assemble,
            // fade, frame and scroll durations below are read as long.
            int breathMin = matrixCfg.getInt("periodMinMs");
            int breathMax = matrixCfg.getInt("periodMaxMs");
            float breathWidth = (float) matrixCfg.getDouble("pulseWidth");
            float breathHigh = (float) matrixCfg.getDouble("peakMin");
            float alphaFloor = (float) matrixCfg.getDouble("idleAlphaMin");
            float alphaCeil = (float) matrixCfg.getDouble("idleAlphaMax");
            float alphaListen = (float) matrixCfg.getDouble("listeningAlphaMax");
            float levelSilence =
                    (float) matrixCfg.getDouble("levelMinDbfs");
            float levelRef =
                    (float) matrixCfg.getDouble("levelMaxDbfs");
            float levelSysFloor = (float) matrixCfg.getDouble("systemLevelMinDb");
            float levelSysCeil = (float) matrixCfg.getDouble("systemLevelMaxDb");
            float levelFollow = (float) matrixCfg.getDouble("levelFollow");
            float hintAlpha = (float) matrixCfg.getDouble("hintAlpha");
            float residentAlpha = (float) matrixCfg.getDouble("residentAlpha");
            // The pickup values form a second cell geometry and animation set with their own
            // period bounds; they share the matrix object with the breathing and level values
            // above.
            float pickupCellDp = (float) matrixCfg.getDouble("pickupCellDp");
            float pickupGapDp = (float) matrixCfg.getDouble("pickupGapDp");
            float pickupCornerDp = (float) matrixCfg.getDouble("pickupCornerDp");
            int pickupMargin = matrixCfg.getInt("pickupMargin");
            float pickupAlpha = (float) matrixCfg.getDouble("pickupAlphaScale");
            float pickupJitter = (float) matrixCfg.getDouble("pickupJitter");
            float pickupTail = (float) matrixCfg.getDouble("pickupTail");
            int pickupMin = matrixCfg.getInt("pickupPeriodMinMs");
            int pickupMax = matrixCfg.getInt("pickupPeriodMaxMs");
            float blurDp = (float) matrixCfg.getDouble("blurDp");
            long shapeDur = matrixCfg.getLong("shapeMs");
            long shapeFrame = matrixCfg.getLong("shapeFrameMs");
            long assembleDur = matrixCfg.getLong("assembleMs");
            long cellFade = matrixCfg.getLong("cellFadeMs");
            long frameDur = matrixCfg.getLong("frameMs");
            long scrollDur = matrixCfg.getLong("scrollMs");
            int seed = matrixCfg.getInt("seed");
            // Arguments are positional and many share the float type, so swapping two neighbours
            // compiles but silently misassigns; keep this order in step with the DotMatrixStyle
            // constructor.
            DotMatrixStyle matrix =
                    new DotMatrixStyle(
                            matrixCellDp, matrixGapDp, matrixCornerDp,
                            breathMin, breathMax, breathWidth, breathHigh,
                            alphaFloor, alphaCeil, alphaListen,
                            levelSilence, levelRef,
                            levelSysFloor, levelSysCeil, levelFollow, hintAlpha,
                            residentAlpha,
                            pickupCellDp, pickupGapDp, pickupCornerDp,
                            pickupMargin, pickupAlpha, pickupJitter, pickupTail,
                            pickupMin, pickupMax,
                            blurDp, shapeDur, shapeFrame, assembleDur, cellFade,
                            frameDur, scrollDur, seed);
            // The voice gain section sits at the root of params.json, unlike the matrix section,
            // and is turned into a VoiceGain for Params.
            JSONObject voiceCfg = paramsRoot.getJSONObject("voice");
            float voiceTarget =
                    (float) voiceCfg.getDouble("gainTargetDbfs");
            float voiceMinDb =
                    (float) voiceCfg.getDouble("gainMinDb");
            float voiceMaxDb =
                    (float) voiceCfg.getDouble("gainMaxDb");
            float voiceStep =
                    (float) voiceCfg.getDouble("gainStepDb");
            float voiceGate =
                    (float) voiceCfg.getDouble("speechGateDb");
            float voiceSystemGate =
                    (float) voiceCfg.getDouble("systemGateDb");
            float voiceAttack =
                    (float) voiceCfg.getDouble("speechAttack");
            float voiceRelease =
                    (float) voiceCfg.getDouble("speechReleaseDb");
            float voiceNoiseRise =
                    (float) voiceCfg.getDouble("noiseRiseDb");
            // Nine floats in constructor order; the same positional caution applies as for
            // DotMatrixStyle.
            VoiceGain voiceGain =
                    new VoiceGain(
                            voiceTarget, voiceMinDb, voiceMaxDb, voiceStep,
                            voiceGate, voiceSystemGate, voiceAttack, voiceRelease,
                            voiceNoiseRise);
            // Handwriting settings are another root section, bundled into HandwritingParams before
            // Params is built.
            JSONObject hwCfg = paramsRoot.getJSONObject("handwriting");
            int hwInkDp = hwCfg.getInt("startDp");
            long hwPauseMs = hwCfg.getLong("pauseMs");
            long hwReclaimMs = hwCfg.getLong("reclaimMs");
            int hwReclaimMax = hwCfg.getInt("reclaimMax");
            float hwWidthDp =
                    (float) hwCfg.getDouble("inkWidthDp");
            float hwFade =
                    (float) hwCfg.getDouble("keyFade");
            int hwCandidates = hwCfg.getInt("candidates");
            HandwritingParams handwriting =
                    new HandwritingParams(
                            hwInkDp, hwPauseMs, hwReclaimMs, hwReclaimMax,
                            hwWidthDp, hwFade, hwCandidates);
            // Motion durations are read last and become the final two Params arguments.
            long motionShort = motionCfg.getLong("shortMs");
            long motionMedium = motionCfg.getLong("mediumMs");
            // One positional call with every value read above, in a fixed order; many neighbours
            // share int, long or float types, so a reordering that the compiler accepts can still
            // give fields the wrong values. Check the Params constructor whenever a key is added
            // or moved.
            this.params =
                    new Params(
                            rowUnits, keyHeightDp, candidateBarDp, candidateBarLd,
                            paddingDp, rowGapDp, keyGapDp,
                            narrowWidthDp, tinyWidthDp, landscapeMinWidthDp,
                            heightMinRatio, heightRatio, heightRatioLd,
                            heightPctMin, heightPctMax, heightPctDef, bottomOffsetMax,
                            adjustOverlayAlpha, minKeyHeightDp,
                            readingRatio, readingMinDp, readingMaxDp, readingGapDp,
                            readingSp, readingWeight, readingHPad, readingChipGap, emojiTabBar,
                            longPress, letterHold, trackpadHold, repeatStart,
                            repeatFirst, repeatFast, repeatAccel, shiftTap,
                            hotExpand, hotShrink,
                            voiceCancel, spaceSwipe, swipeUpDp,
                            followEntry, followStep, followClearUp, followRestore,
                            trackpadStep, trackpadLine,
                            trackpadAccelFromDps, trackpadAccelFullDps,
                            trackpadAccelMaxGain, centerLock,
                            letterSp, t9Sp, fnSp, landscapeLetter,
                            adaptiveStep, labelMinDp, biasTop, biasBottom,
                            biasTopRatio, biasBottomRatio, adaptiveSteps,
                            keyCorner, popupCorner, pressDur, pressScale,
                            iconMaxDp, iconMinDp, iconInsetDp, hintIconDp,
                            topCornerDp, shadowDp,
                            iconStrokeDp, iconInkRatio, topGapDp, shadowAlpha,
                            variantCellDp, variantGapDp, variantPadDp,
                            variantAboveDp, variantEdgeDp, variantHeadroomDp,
                            chipMinDp, chipHPad, chipGapDp, chipFirstDp,
                            candidateSp, glossSp, hintSp, glossRowDp,
                            glossGapDp, glossMaxWidthDp, candidateSwipeUpDpCfg, candidateSwipeDownDpCfg,
                            candidateMinHeightDps, expandColDps,
                            expandMinColsCfg, expandMaxColsCfg,
                            actionDp, actionNarrowDp,
                            pasteTtl, pasteChars, emailSuffixes,
                            translateWait, translateIdle, matrix,
                            voiceGain, handwriting,
                            motionShort, motionMedium);

            // The theme list is fixed in code: each name must have a file at theme/<name>.json,
            // and the list order becomes this.themes order, so the theme from white.json is first
            // and is the fallback in findTheme.
            Iterable themeNames = ArraysKt.asList(new String[]{"white", "white-pink", "black", "black-pink", "retro"});
            // A successful pass gives exactly one Theme per name, five in total, so this.themes is
            // never empty once construction finishes.
            ArrayList themesTmp =
                    new ArrayList(CollectionsKt.collectionSizeOrDefault(themeNames, 10));
            for (Object themeNameObj : themeNames) {
                String name2 = (String) themeNameObj;
                // The Theme id is taken from the file's "id" field, not from the file name, so the
                // light and dark references and findTheme use whatever id each file declares.
                JSONObject theme = readJson("theme/" + name2 + ".json");
                JSONObject cj = theme.getJSONObject("colors");
                String tid = theme.getString("id");
                kotlin.sequences.Sequence keySeq = SequencesKt.asSequence(cj.keys());
                LinkedHashMap c =
                        new LinkedHashMap();
                // Every entry under "colors" is kept under its own key; no fixed set of colour
                // names is required here.
                for (Iterator keyIt = ((kotlin.sequences.ConstrainedOnceSequence) keySeq).iterator(); keyIt.hasNext(); ) {
                    String k = (String) keyIt.next();
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, such as a misspelled name or a hex value of the wrong length, and
                    // that aborts construction.
                    c.put(k, Color.parseColor(cj.getString(k)));
                }
                // Optional flags: scanline opacity defaults to 0, while textGlow and monospace
                // default to false when absent.
                float scan = (float) theme.optDouble("scanlineOpacity", 0.0);
                boolean glow = theme.optBoolean("textGlow");
                boolean mono = theme.optBoolean("monospace");
                // Without "light" or "dark" the theme points to itself, so a standalone theme
                // passes the reference check further down.
                String light2 = theme.optString("light", theme.getString("id"));
                String dark2 = theme.optString("dark", theme.getString("id"));
                themesTmp.add(
                        new Theme(tid, c, scan, glow, mono, light2, dark2));
            }
            this.themes = themesTmp;

            // The icon table is keyed by icon name; keys in layouts and stack hints are validated
            // against these names at the end.
            JSONObject iconsJson = readJson("icons.json");
            kotlin.sequences.Sequence names = SequencesKt.asSequence(iconsJson.keys());
            LinkedHashMap map = new LinkedHashMap();
            for (Iterator nameIt = ((kotlin.sequences.ConstrainedOnceSequence) names).iterator(); nameIt.hasNext(); ) {
                String name = (String) nameIt.next();
                JSONObject entry = iconsJson.getJSONObject(name);
                float inkX = (float) entry.getDouble("inkX");
                float inkY = (float) entry.getDouble("inkY");
                float inkW = (float) entry.getDouble("inkW");
                float inkH = (float) entry.getDouble("inkH");
                float stroke = (float) entry.getDouble("strokeWidth");
                // scale defaults to 1.0 when absent, while the ink box and strokeWidth are
                // required.
                float scale = (float) entry.optDouble("scale", 1.0);
                JSONArray layerArr = entry.getJSONArray("layers");
                ArrayList<IconLayer> layers = new ArrayList(layerArr.length());
                for (int i = 0, n = layerArr.length(); i < n; i++) {
                    JSONObject layer = layerArr.getJSONObject(i);
                    // Each layer needs tone and path; draw defaults to "stroke" and evenOdd to
                    // false.
                    layers.add(new IconLayer(layer.getString("tone"),
                            layer.getString("path"),
                            layer.optString("draw", "stroke"),
                            layer.optBoolean("evenOdd")));
                }
                //noinspection unchecked
                map.put(name, new IconSpec(inkX, inkY, inkW, inkH, stroke, scale, layers));
            }
            this.icons = map;

            // Emoji categories keep file order, and each needs id, name, tab and an emojis array,
            // which may be empty.
            JSONArray emojiCats = readJson("data/emoji.json").getJSONArray("categories");
            ArrayList<EmojiCategory> catTmp = new ArrayList(emojiCats.length());
            for (int idx = 0, catCount = emojiCats.length(); idx < catCount; idx++) {
                JSONObject catJson = emojiCats.getJSONObject(idx);
                String catId = catJson.getString("id");
                String catName = catJson.getString("name");
                String catTab = catJson.getString("tab");
                JSONArray emojisJson = catJson.getJSONArray("emojis");
                ArrayList emojis = new ArrayList(emojisJson.length());
                for (int k = 0, emojiCount = emojisJson.length(); k < emojiCount; k++) {
                    String emoji = emojisJson.getString(k);
                    emojis.add(emoji);
                }
                catTmp.add(new EmojiCategory(catId, catName, catTab, emojis));
            }
            this.emojiCategories = catTmp;

            // data/kaomoji.json 为颜文字字符串数组
            JSONArray kaomojiJson = new JSONArray(readText("data/kaomoji.json"));
            // The kaomoji file's root is an array, which is why it goes through readText and
            // JSONArray instead of readJson, which would reject a non-object root; entries keep
            // file order.
            ArrayList<String> kaomojiTmp = new ArrayList(kaomojiJson.length());
            for (int k = 0, kaomojiCount = kaomojiJson.length(); k < kaomojiCount; k++) {
                kaomojiTmp.add(kaomojiJson.getString(k));
            }
            this.kaomojis = kaomojiTmp;

            // The whole languages.json root object is handed to LanguageCatalog, which does its
            // own parsing.
            this.languages = new LanguageCatalog(readJson("languages.json"));

            // Only the "shoudao" scheme is loaded; the map is keyed by that id and read from
            // shuangpin/shoudao.json.
            Iterable schemeIds = app.dict.WordListKt.listOfOne("shoudao");
            // Sizing follows Kotlin's mapCapacity for the id count, raised to at least 16, so a
            // single scheme still gets a default-sized table.
            int schemeCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(schemeIds, 10));
            LinkedHashMap shuangpinTmp =
                    new LinkedHashMap(schemeCapacity < 16 ? 16 : schemeCapacity);
            for (Object schemeIdObj : schemeIds) {
                String sid = (String) schemeIdObj;
                JSONObject sj = readJson("shuangpin/" + sid + ".json");
                JSONObject inits = sj.getJSONObject("initials");
                JSONObject fins = sj.getJSONObject("finals");
                JSONObject zeros = sj.getJSONObject("zeroInitial");
                kotlin.sequences.Sequence initKeySeq = SequencesKt.asSequence(inits.keys());
                LinkedHashMap init =
                        new LinkedHashMap();
                for (Iterator initIt = ((kotlin.sequences.ConstrainedOnceSequence) initKeySeq).iterator(); initIt.hasNext(); ) {
                    String k = (String) initIt.next();
                    // StringsKt.single requires each initials key to be exactly one character; an
                    // empty key or one like "zh" throws, so multi-letter initials have to be
                    // values, not keys.
                    init.put(StringsKt.single(k), inits.getString(k));
                }
                kotlin.sequences.Sequence finKeySeq = SequencesKt.asSequence(fins.keys());
                LinkedHashMap fi =
                        new LinkedHashMap();
                for (Iterator finIt = ((kotlin.sequences.ConstrainedOnceSequence) finKeySeq).iterator(); finIt.hasNext(); ) {
                    String k = (String) finIt.next();
                    // Finals are keyed by one character as well, and each maps to the list of
                    // options in JSON order.
                    Character ch = StringsKt.single(k);
                    JSONArray finalsJson = fins.getJSONArray(k);
                    ArrayList opts = new ArrayList(finalsJson.length());
                    for (int idx = 0, optCount = finalsJson.length(); idx < optCount; idx++) {
                        String opt = finalsJson.getString(idx);
                        opts.add(opt);
                    }
                    fi.put(ch, opts);
                }
                // zeroInitial keeps whole-string keys and string values, with no single-character
                // rule.
                kotlin.sequences.Sequence zeroKeySeq = SequencesKt.asSequence(zeros.keys());
                LinkedHashMap z = new LinkedHashMap();
                for (Iterator zeroIt = ((kotlin.sequences.ConstrainedOnceSequence) zeroKeySeq).iterator(); zeroIt.hasNext(); ) {
                    String k = (String) zeroIt.next();
                    z.put(k, zeros.getString(k));
                }
                shuangpinTmp.put(sid, new ShuangpinTable(sid, init, fi, z));
            }
            this.shuangpinSchemes = shuangpinTmp;

            // Glyph width and height are read as given and passed to DotFont; nothing here
            // compares them with the row count or row length of any glyph.
            JSONObject dotfontJson = readJson("data/dotfont.json");
            JSONObject glyphsJson = dotfontJson.getJSONObject("glyphs");
            int dotWidth = dotfontJson.getInt("width");
            int dotHeight = dotfontJson.getInt("height");
            kotlin.sequences.Sequence glyphKeys = SequencesKt.asSequence(glyphsJson.keys());
            LinkedHashMap dotMap = new LinkedHashMap();
            for (Iterator glyphIt = ((kotlin.sequences.ConstrainedOnceSequence) glyphKeys).iterator(); glyphIt.hasNext(); ) {
                String cs = (String) glyphIt.next();
                // Glyph keys must be single characters, as with the shuangpin keys; each glyph's
                // rows stay strings in file order.
                Character c = StringsKt.single(cs);
                JSONArray rows = glyphsJson.getJSONArray(cs);
                ArrayList rowList = new ArrayList(rows.length());
                for (int r = 0, rowCount = rows.length(); r < rowCount; r++) {
                    rowList.add(rows.getString(r));
                }
                dotMap.put(c, rowList);
            }
            this.dotFont = new DotFont(dotWidth, dotHeight, dotMap);

            // Only "id" is required for a gesture; on, move, title and desc fall back to empty
            // strings.
            JSONArray gestureJson = readJson("gestures.json").getJSONArray("gestures");
            ArrayList<GestureSpec> gestureTmp = new ArrayList(gestureJson.length());
            for (int i = 0, n = gestureJson.length(); i < n; i++) {
                JSONObject gesture = gestureJson.getJSONObject(i);
                gestureTmp.add(
                        new GestureSpec(gesture.getString("id"),
                                gesture.optString("on", ""),
                                gesture.optString("move", ""),
                                gesture.optString("title", ""),
                                gesture.optString("desc", "")));
            }
            this.gestures = gestureTmp;

            // Each entry in profile.json's slots maps a slot name to an asset path for a layout
            // file, and the result map is keyed by slot name in the same iteration order.
            JSONObject slots = readJson("profile.json").getJSONObject("slots");
            kotlin.sequences.Sequence slotKeys = SequencesKt.asSequence(slots.keys());
            LinkedHashMap kbTmp =
                    new LinkedHashMap();
            for (Iterator slotIt = ((kotlin.sequences.ConstrainedOnceSequence) slotKeys).iterator(); slotIt.hasNext(); ) {
                String key = (String) slotIt.next();
                // Each slot reads its file separately, so two slots naming the same path get two
                // independent LayoutSpec objects.
                JSONObject kb = readJson(slots.getString(key));
                String kbId = kb.getString("id");
                JSONArray rowsJson = kb.getJSONArray("rows");
                ArrayList<RowSpec> rows = new ArrayList(rowsJson.length());
                for (int r = 0, rCount = rowsJson.length(); r < rCount; r++) {
                    JSONObject rowJson = rowsJson.getJSONObject(r);
                    // Row geometry is optional: inset, offsetStart and offsetEnd default to 0 and
                    // heightScale to 1. The inset counts twice in the width check, once for each
                    // side.
                    float rowInset = (float) rowJson.optDouble("inset", 0.0);
                    float rowHeight = (float) rowJson.optDouble("heightScale", 1.0);
                    float rowStart = (float) rowJson.optDouble("offsetStart", 0.0);
                    float rowEnd = (float) rowJson.optDouble("offsetEnd", 0.0);
                    JSONArray keysJson = rowJson.getJSONArray("keys");
                    ArrayList<KeySpec> specs = new ArrayList(keysJson.length());
                    for (int k2 = 0, kCount = keysJson.length(); k2 < kCount; k2++) {
                        JSONObject keyJson = keysJson.getJSONObject(k2);
                        // 稳定 id 由“布局 id : 标签(或图标) : 该行内 0 基配置顺序”派生，配置文件无须逐键编写。
                        String labelOrIcon = keyJson.optString("label", keyJson.optString("icon", String.valueOf(k2)));
                        // Worked example: in layout "qwerty", a key labelled "q" at index 0 gets
                        // "qwerty:q:0"; a key with only icon "shift" at index 0 gets
                        // "qwerty:shift:0"; a key with neither at index 3 gets "qwerty:3:3". A
                        // label wins over an icon, and reordering keys within a row changes their
                        // ids.
                        String autoId = kbId + ":" + labelOrIcon + ":" + k2;
                        String label = app.dict.WordListKt.getStringOrNull("label", keyJson);
                        JSONObject lblLangJson = keyJson.optJSONObject("labelByLang");
                        LinkedHashMap lblLang = lblLangJson != null ? app.dict.WordListKt.parseStringMap(lblLangJson) : null;
                        JSONObject lblFieldJson = keyJson.optJSONObject("labelByField");
                        LinkedHashMap lblField = lblFieldJson != null ? app.dict.WordListKt.parseStringMap(lblFieldJson) : null;
                        String kind = app.dict.WordListKt.getStringOrNull("labelKind", keyJson);
                        String icon = app.dict.WordListKt.getStringOrNull("icon", keyJson);
                        String iconKind = app.dict.WordListKt.getStringOrNull("iconKind", keyJson);
                        // Once a "t9" object is present, both digit and letters are required;
                        // getString throws if either is missing.
                        JSONObject t9Json = keyJson.optJSONObject("t9");
                        String tnineDigit = t9Json != null ? t9Json.getString("digit") : null;
                        JSONObject t9LetterJson = keyJson.optJSONObject("t9");
                        String tnineLetters = t9LetterJson != null ? t9LetterJson.getString("letters") : null;
                        // style defaults to "letter" and width to 1.0, and that width feeds the
                        // row-width check at the end.
                        String style = keyJson.optString("style", "letter");
                        float width = (float) keyJson.optDouble("width", 1.0);
                        String a11y = app.dict.WordListKt.getStringOrNull("a11y", keyJson);
                        String hint = app.dict.WordListKt.getStringOrNull("hint", keyJson);
                        String hintPosition = app.dict.WordListKt.getStringOrNull("hintPos", keyJson);
                        String hint2 = app.dict.WordListKt.getStringOrNull("hint2", keyJson);
                        String hint2Position = app.dict.WordListKt.getStringOrNull("hintTop", keyJson);
                        String hintLabel = app.dict.WordListKt.getStringOrNull("hintLabel", keyJson);
                        String hintLabelKind = app.dict.WordListKt.getStringOrNull("hintLabelKind", keyJson);
                        String hint2LabelPosition = app.dict.WordListKt.getStringOrNull("hintLabelPos", keyJson);
                        JSONObject tapJson = keyJson.optJSONObject("tap");
                        // Tap, hold and swipeUp are each parsed only when their object is present
                        // and otherwise stay null.
                        KeyBinding tap = tapJson != null ? app.dict.WordListKt.parseBehavior(tapJson) : null;
                        JSONObject holdJson = keyJson.optJSONObject("hold");
                        KeyBinding hold = holdJson != null ? app.dict.WordListKt.parseBehavior(holdJson) : null;
                        JSONObject hlJson = keyJson.optJSONObject("holdByLang");
                        LinkedHashMap holdByLang3;
                        // holdByLang maps each key of the JSON object to a parsed binding; without
                        // the object the field is null, not an empty map.
                        if (hlJson != null) {
                            kotlin.sequences.Sequence bKeySeq = SequencesKt.asSequence(hlJson.keys());
                            LinkedHashMap nested =
                                    new LinkedHashMap();
                            for (Iterator bKeyIt = ((kotlin.sequences.ConstrainedOnceSequence) bKeySeq).iterator(); bKeyIt.hasNext(); ) {
                                String k3 = (String) bKeyIt.next();
                                JSONObject b = hlJson.getJSONObject(k3);
                                nested.put(k3, app.dict.WordListKt.parseBehavior(b));
                            }
                            holdByLang3 = nested;
                        } else {
                            holdByLang3 = null;
                        }
                        JSONObject suJson = keyJson.optJSONObject("swipeUp");
                        KeyBinding swipeUp = suJson != null ? app.dict.WordListKt.parseBehavior(suJson) : null;
                        // rowSpan defaults to 1 when absent.
                        int rowSpan = keyJson.optInt("rowSpan", 1);
                        JSONArray stackJson = keyJson.optJSONArray("stack");
                        ArrayList stack = null;
                        // A missing stack leaves null, while an empty JSON array gives an empty
                        // list; the stackHold check below treats the two differently.
                        if (stackJson != null) {
                            ArrayList<String> stackTmp = new ArrayList(stackJson.length());
                            for (int si = 0, sCount = stackJson.length(); si < sCount; si++) {
                                stackTmp.add(stackJson.getString(si));
                            }
                            stack = stackTmp;
                        }
                        JSONArray stackHoldJson = keyJson.optJSONArray("stackHold");
                        ArrayList stackHold = null;
                        if (stackHoldJson != null) {
                            ArrayList<KeyBinding> stackHoldTmp = new ArrayList(stackHoldJson.length());
                            for (int shi = 0, shCount = stackHoldJson.length(); shi < shCount; shi++) {
                                // optJSONObject returns null for an entry that is not an object,
                                // such as JSON null, so the list keeps one slot per position and
                                // stays index-aligned with stack for the length check.
                                JSONObject holdObj = stackHoldJson.optJSONObject(shi);
                                stackHoldTmp.add(holdObj != null ? app.dict.WordListKt.parseBehavior(holdObj) : null);
                            }
                            stackHold = stackHoldTmp;
                        }
                        JSONArray stackHintJson = keyJson.optJSONArray("stackHint");
                        ArrayList stackHint = null;
                        if (stackHintJson != null) {
                            ArrayList<String> stackHintTmp = new ArrayList(stackHintJson.length());
                            for (int shi2 = 0, shCount2 = stackHintJson.length(); shi2 < shCount2; shi2++) {
                                // Null hint entries are kept as null to preserve positions; only
                                // the non-null ones are checked against the icon table later.
                                String hintVal = stackHintJson.isNull(shi2) ? null : stackHintJson.getString(shi2);
                                stackHintTmp.add(hintVal);
                            }
                            stackHint = stackHintTmp;
                        }
                        // KeySpec takes its arguments positionally, and most of them are nullable
                        // Strings, so keep this order in step with its constructor.
                        specs.add(
                                new KeySpec(autoId,
                                        label,
                                        lblLang,
                                        lblField,
                                        kind,
                                        icon,
                                        iconKind,
                                        tnineDigit,
                                        tnineLetters,
                                        style,
                                        width,
                                        a11y,
                                        hint,
                                        hintPosition,
                                        hint2,
                                        hint2Position,
                                        hintLabel,
                                        hintLabelKind,
                                        hint2LabelPosition,
                                        tap,
                                        hold,
                                        holdByLang3,
                                        swipeUp,
                                        rowSpan,
                                        stack,
                                        stackHold,
                                        stackHint));
                    }
                    // Rows keep file order, and the 1-based row number in validation messages
                    // counts them in this order.
                    rows.add(new RowSpec(rowInset, rowHeight, rowStart, rowEnd, specs));
                }
                // kind is required and is read after all rows are parsed; the LayoutSpec is stored
                // under the slot name, not under its own id.
                String kbKind = kb.getString("kind");
                kbTmp.put(key, new LayoutSpec(kbId, kbKind, rows));
            }
            this.keyboards = kbTmp;

            // 主题的 light / dark 必须指向已加载的主题
            ArrayList themeIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(this.themes, 10));
            // Ids are collected first so that each theme's references can be checked against the
            // full set, whatever the order of the files.
            for (Object themeObj : this.themes) {
                themeIds.add(((Theme) themeObj).id);
            }
            for (Object themeObj : this.themes) {
                Theme theme = (Theme) themeObj;
                // Example: a theme whose light is "white" passes if some loaded file declares id
                // "white"; a reference to an id that no loaded file declares throws with that
                // theme's id in the message.
                if (!themeIds.contains(theme.light) || !themeIds.contains(theme.dark)) {
                    StringBuilder sb0 = new StringBuilder();
                    sb0.append("主题 ").append(theme.id).append(" 的 light / dark 指向不存在的主题");
                    throw new IllegalArgumentException(sb0.toString());
                }
            }

            // Layout validation runs only after all slots are loaded, so a slot argument can name
            // a slot that appears later in profile.json.
            for (Object entryObj : this.keyboards.entrySet()) {
                Map.Entry slotEntry = (Map.Entry) entryObj;
                String key = (String) slotEntry.getKey();
                // rowNumber counts from 1 for the error message.
                int rowNumber = 0;
                for (Object rowObj : ((LayoutSpec) slotEntry.getValue()).rows) {
                    rowNumber++;
                    RowSpec row = (RowSpec) rowObj;
                    // 由键宽自校验：整行宽度（键宽之和 + 两侧缩进 + 两端偏移）必须等于 rowUnits
                    double sum = 0.0;
                    for (Object keyObj : row.keys) {
                        KeySpec ks = (KeySpec) keyObj;
                        sum += (double) ks.width;
                    }
                    // Worked example: with rowUnits 10, nine keys of width 1.0 and inset 0.5 give
                    // 9 + 2 × 0.5 = 10, which passes; the same keys with no inset give 9 and
                    // throw.
                    double rowTotal = sum + 2.0 * (double) row.inset + (double) row.offsetStart + (double) row.offsetEnd;
                    // The 0.01 tolerance absorbs float rounding in summed widths such as 1.5 + 7 ×
                    // 1.0 + 1.5; a row that is off by 0.01 or more is rejected.
                    if (!(Math.abs(rowTotal - (double) this.params.rowUnits) < 0.01)) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(key).append(" 第 ").append(rowNumber).append(" 行宽 ").append(rowTotal);
                        sb.append(" 单位，应为 ").append(this.params.rowUnits);
                        throw new IllegalArgumentException(sb.toString());
                    }
                    for (Object keyObj : row.keys) {
                        KeySpec ks = (KeySpec) keyObj;
                        // 存在 stackHold 时必须有与之等长的 stack
                        if (ks.stackHold != null) {
                            // stackHold needs a stack of the same length, but a stack without
                            // stackHold is allowed.
                            if (ks.stack == null || ks.stackHold.size() != ks.stack.size()) {
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append(key).append(" ").append(ks.id).append(" 的 stackHold 与 stack 格数不同");
                                throw new IllegalArgumentException(sb2.toString());
                            }
                        }

                        // The bindings checked are tap, hold, every holdByLang value and the
                        // non-null stackHold entries; swipeUp is not collected into this set.
                        java.util.List bindings = kotlin.collections.CollectionsKt.listOfNotNull(new KeyBinding[]{ks.tap, ks.hold});
                        Collection langBindings = ks.holdByLang != null ? ks.holdByLang.values() : null;
                        Collection emptyBindings = EmptyList.INSTANCE;
                        if (langBindings == null) {
                            langBindings = emptyBindings;
                        }
                        ArrayList withLangBindings = (ArrayList) CollectionsKt.plus(bindings, langBindings);

                        Collection glyphHolds = emptyBindings;
                        if (ks.stackHold != null) {
                            glyphHolds = ks.stackHold;
                        }
                        ArrayList nonNullGlyphHolds = new ArrayList();
                        for (Object holdObj : glyphHolds) {
                            if (holdObj != null) {
                                nonNullGlyphHolds.add(holdObj);
                            }
                        }

                        for (Object bindingObj : CollectionsKt.plus(withLangBindings, nonNullGlyphHolds)) {
                            KeyBinding kb2 = (KeyBinding) bindingObj;
                            // Every checked binding's behavior must be registered in
                            // KnownActions.knownActions; the first one that is not aborts
                            // construction with the slot and key id.
                            if (!KnownActions.knownActions.contains(kb2.behavior)) {
                                StringBuilder sb3 = new StringBuilder();
                                sb3.append(key).append(" ").append(ks.id).append(" 绑定了未登记的行为 ").append(kb2.behavior);
                                throw new IllegalArgumentException(sb3.toString());
                            }

                            // Only a String "slot" argument is checked, and it must be "main",
                            // "symbols", "symbols2" or a slot key from profile.json. For example,
                            // "numpad" passes only if profile.json declares a "numpad" slot.
                            Object slotValue = kb2.args.get("slot");
                            String slotName = slotValue instanceof String ? (String) slotValue : null;
                            if (slotName != null && !SetsKt.setOf(new String[]{"main", "symbols", "symbols2"}).contains(slotName) && !this.keyboards.keySet().contains(slotName)) {
                                StringBuilder sb4 = new StringBuilder();
                                sb4.append(key).append(" ").append(ks.id).append(" 指向不存在的槽位 ").append(slotName);
                                throw new IllegalArgumentException(sb4.toString());
                            }
                        }
                        LinkedHashMap iconMap = this.icons;
                        String keyIcon = ks.icon;

                        // A key's icon, when set, must be a name in icons.json; keys without an
                        // icon skip this check.
                        if (keyIcon != null && !iconMap.containsKey(keyIcon)) {
                            StringBuilder sb5 = new StringBuilder();
                            sb5.append(key).append(" ").append(ks.id).append(" 使用未登记的图标 ").append(keyIcon);
                            throw new IllegalArgumentException(sb5.toString());
                        }

                        // Non-null stackHint entries are treated as icon names and must exist in
                        // the icon table, just like a key's own icon.
                        if (ks.stackHint != null) {
                            ArrayList nonNullHints = new ArrayList();
                            for (Object hintObj : ks.stackHint) {
                                if (hintObj != null) {
                                    nonNullHints.add(hintObj);
                                }
                            }

                            for (Object hintObj : nonNullHints) {
                                String hint = (String) hintObj;
                                if (!iconMap.containsKey(hint)) {
                                    StringBuilder sb6 = new StringBuilder();
                                    sb6.append(key).append(" ").append(ks.id).append(" 使用未登记的图标 ").append(hint);
                                    throw new IllegalArgumentException(sb6.toString());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Every throwable from the loading and checks above, including checked JSON errors, is
            // rethrown unchanged without a throws clause on the constructor.
            throw sneakyThrow(t);
        }
    }

    /** 解析资源文件为 JSONObject */
    public final JSONObject readJson(String path) {
        try {
            // The file root must be a JSON object; an array root, as in kaomoji.json, makes the
            // JSONObject constructor throw.
            return new JSONObject(this.readText(path));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** 读取资源文件全文 */
    public final String readText(String path) {
        try {
            // The stream from source is decoded as UTF-8 through a BufferedReader with an
            // 8192-char buffer, and closing the reader also closes this stream.
            InputStream stream = source.open2(path);
            Charset charset = Charsets.UTF_8;
            InputStreamReader reader = new InputStreamReader(stream, charset);
            BufferedReader bufferedReader = new BufferedReader(reader, 8192);
            String text;
            // On a read failure, closeFinally closes the reader, keeps any close error as a
            // suppressed exception on the original, and the original is rethrown.
            try {
                text = TextStreamsKt.readText(bufferedReader);
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    CloseableKt.closeFinally(bufferedReader, e);
                }
            }
            // On success the reader is closed here before the text is returned.
            bufferedReader.close();
            return text;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** 按主题 id 查找，找不到时退回第一个主题。 */
    public final Theme findTheme(String id) {
        // A linear search that returns the first theme whose id equals the argument; a null or
        // unknown id falls through to the fallback below.
        Iterator themeIt = this.themes.iterator();

        Object found;
        while (true) {
            if (themeIt.hasNext()) {
                Object element = themeIt.next();
                if (!((Theme) element).id.equals(id)) continue;
                found = element;
                break;
            }

            found = null;
            break;
        }

        Theme theme = (Theme) found;
        // Falls back to the first loaded theme, the one from theme/white.json; first cannot fail
        // here because construction always yields five themes. For example, findTheme("missing")
        // returns that first theme.
        return theme != null ? theme : (Theme) CollectionsKt.first(this.themes);
    }

    /** 不经声明地重新抛出受检异常。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so no throws clause is needed, and the
        // erased cast lets the original object be thrown as is. The method never returns; its
        // return type only lets callers write "throw sneakyThrow(t)" so the compiler sees that
        // path end.
        throw (T) thrown;
    }
}
