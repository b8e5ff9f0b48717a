/*
 * Immutable bundle of layout, timing and gesture-threshold values, filled by one positional
 * constructor and read through public final fields. The only behaviour beyond storage is
 * repeatDelayMs, which picks a key-repeat interval from three timing fields and a count threshold.
 * equals, hashCode and toString each walk all fields in constructor order, so two bundles holding
 * the same values compare equal and hash alike. Adding a field means changing the field list, the
 * constructor, equals, hashCode and toString together, or equality and hashing drift apart.
 */
package app.action;

import app.bridge.HashUtils;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 整套外观 / 时序 / 手势阈值参数。
 */
public final class Params {
    /**
     * Every float field here is compared with Float.compare in equals, so NaN equals NaN while
     * 0.0f and -0.0f count as different values.
     */
    public final float rowUnits;
    /**
     * Raw LinkedHashMap: key and value types are unchecked. Equality follows the Map contract, so
     * insertion order is kept for iteration but does not affect equals or hashCode.
     */
    public final LinkedHashMap keyHeightDp;
    /**
     * Portrait and landscape bar values are separate ints; this class keeps no relation between
     * them.
     */
    public final int candidateBarDp, candidateBarLandscapeDp;

    /**
     * Three more raw maps, compared and hashed like keyHeightDp. All three must be non-null,
     * because equals and hashCode call methods on them directly.
     */
    public final LinkedHashMap paddingDp, rowGapDp, keyGapDp;
    /**
     * Width thresholds are plain ints, and nothing here checks how they are ordered relative to
     * each other.
     */
    public final int narrowWidthDp, tinyWidthDp, landscapeMinWidthDp;

    /**
     * None of these ratios is range-checked on construction, so a value below 0 or above 1 is
     * stored as given.
     */
    public final float  heightMinScreenWidthRatio;
    public final float  heightMaxScreenHeightRatio;
    public final float  heightMaxLandscapeScreenHeightRatio;
    /**
     * heightPercentMin, heightPercentMax and heightPercentDefault are stored independently.
     * Nothing here ensures min ≤ default ≤ max, so code that clamps with them cannot rely on that
     * order.
     */
    public final int    heightPercentMin;
    public final int    heightPercentMax;
    public final int    heightPercentDefault;
    /**
     * A single int with no lower bound checked, so a negative value is stored as given.
     */
    public final int    bottomOffsetDpMax;
    /** 调整模式遮罩透明度 */
    public final float  adjustOverlayOpacity;
    /**
     * Stored as given; this class does not compare it with keyHeightDp entries.
     */
    public final int    minKeyHeightDp;

    /**
     * readingBarRatio is a float compared with Float.compare. readingBarMinDp and readingBarMaxDp
     * on the next line are ints, and their order is not enforced.
     */
    public final float  readingBarRatio;
    public final int    readingBarMinDp, readingBarMaxDp, readingBarGapDp;
    /**
     * readingTextDp is a float and readingTextWeight an int, so the two are compared and hashed by
     * different rules.
     */
    public final float  readingTextDp;
    public final int    readingTextWeight;
    public final int    readingChipPaddingHDp;
    public final int    readingChipGapDp;
    public final int    emojiCategoryBarDp;

    /**
     * Timing fields are longs, compared with == in equals and passed to HashUtils.combineLongHash
     * in hashCode.
     */
    public final long   longPressMs;
    public final long   letterHoldMs;
    public final long   trackpadHoldMs;
    /**
     * repeatDelayMs reads these three: repeatStartMs for count 0, repeatFirstMs until the count
     * reaches repeatFastAfterCount, and repeatFastMs from then on.
     */
    public final long repeatStartMs, repeatFirstMs, repeatFastMs;
    /**
     * Compared with >= in repeatDelayMs; at 0 or below, every positive count already gets
     * repeatFastMs.
     */
    public final int  repeatFastAfterCount;

    /**
     * A long like the other timing fields; nothing ties it to longPressMs or the repeat values.
     */
    public final long shiftDoubleTapMs;

    /**
     * Expand and shrink amounts are separate ints; neither is checked for sign.
     */
    public final int  hotZoneExpandDp;
    public final int hotZoneShrinkDp;

    /**
     * Gesture distances are ints, compared with == and hashed through combineIntHash one by one.
     */
    public final int  voiceCancelDp;
    public final int  spaceSwipeDp;
    public final int  keySwipeUpDp;

    /**
     * The four backspace distances are independent ints; no ordering between entry, step, clear
     * and restore is enforced.
     */
    public final int  backspaceFollowEntryDp;
    public final int  backspaceFollowStepDp;
    public final int  backspaceClearUpDp;
    public final int  backspaceRestoreDownDp;

    /**
     * trackpadStepDp and trackpadLineDp are ints compared and hashed separately.
     */
    public final int  trackpadStepDp;
    public final int  trackpadLineDp;
    /**
     * The two speed thresholds are ints with no check that From ≤ Full. trackpadAccelMaxGain below
     * is a float compared with Float.compare.
     */
    public final int  trackpadAccelFromDpS;
    public final int  trackpadAccelFullDpS;
    public final float  trackpadAccelMaxGain;

    /**
     * Float stored without range check.
     */
    public final float  centerLockRatio;

    /**
     * Label sizes are floats, so equals uses Float.compare for each, including landscapeSpDelta,
     * which may be negative.
     */
    public final float  keyLetterSp;
    public final float  t9GroupSp;
    public final float  functionKeySp;
    public final float  landscapeSpDelta;
    public final float  labelGrowth;
    public final float  minKeyLabelDp;
    /**
     * Strings compared with String.equals on this object's values, so both must be non-null for
     * equals to run.
     */
    public final String symbolBiasTop, symbolBiasBottom;
    /**
     * Float pair kept beside the two strings above, but not linked to them by any check here.
     */
    public final float  biasTopRatio, biasBottomRatio;
    /**
     * Raw ArrayList compared with List equality, so element values and their order both matter for
     * equals and hashCode.
     */
    public final ArrayList textSizeSteps;
    /**
     * Corner, scale and inset sizes that follow are stored as given, with no clamping.
     */
    public final float  keyCornerDp;
    public final float  panelCornerDp;
    public final long   pressAnimMs;
    public final float  pressScale;
    /**
     * iconMaxDp and iconMinDp are independent ints; min ≤ max is not enforced.
     */
    public final int    iconMaxDp;
    public final int    iconMinDp;
    public final int    iconInsetDp;
    public final int    hintIconDp;
    public final float  keyboardTopCornerDp;
    public final float  keyShadowOffsetDp;
    public final float  iconStrokeDp;
    public final float  iconInkRatio;
    public final int    topGapDp;
    /**
     * keyShadowAlpha is a plain int, with no clamp to any range in this class.
     */
    public final int  keyShadowAlpha;
    /**
     * Six popup sizes across two lines; each is compared and hashed on its own.
     */
    public final int popupCellDp, popupCellGapDp, popupPaddingDp, popupAboveKeyDp, popupEdgeMinDp;
    public final int popupHeadroomDp;

    /* ---- 候选栏 ---- */
    public final int  chipMinWidthDp, chipPaddingHDp, chipGapDp, chipFirstGapDp;
    /**
     * Candidate-bar text sizes are floats, so equality uses Float.compare like the other float
     * fields.
     */
    public final float  candidateTextDp, glossTextDp, hintTextDp;
    /**
     * Gloss sizes are ints compared with ==.
     */
    public final int  glossRowDp, glossGapDp, glossMaxWidthDp;
    public final int chipSwipeUpDp;
    public final int barSwipeDownHideDp;
    public final int chipMinHeightDp;
    /**
     * expandedColumnsMin and expandedColumnsMax are stored without checking min ≤ max.
     */
    public final int expandedColumnDp, expandedColumnsMin, expandedColumnsMax;
    /**
     * Normal and narrow slot widths are separate ints with no relation enforced.
     */
    public final int actionSlotDp, actionSlotNarrowDp;

    /**
     * A long compared with == and hashed with combineLongHash.
     */
    public final long pasteSuggestMs;
    /** 粘贴候选预览字符数上限。*/
    public final int pastePreviewChars;
    /**
     * Raw ArrayList: order matters for equals and hashCode, and the list stays mutable behind the
     * final reference.
     */
    public final ArrayList emailSuffixes;
    /**
     * Two wait times stored as longs without checking for negatives.
     */
    public final long wordbookGlossWaitMs;
    public final long glossTranslateIdleMs;
    /**
     * Nested parameter objects are compared and hashed through their own equals and hashCode, so
     * all three must be non-null.
     */
    public final DotMatrixStyle matrix;
    public final VoiceGain voiceGain;
    public final HandwritingParams handwriting;
    /**
     * motionMediumMs is the last value folded into hashCode and is added without a further
     * multiply by 31.
     */
    public final long motionShortMs, motionMediumMs;

    /** 按已连发次数取下一次重复间隔 ms。 */
    public final long repeatDelayMs(int count) {
        // Count 0 is tested first, so it always yields repeatStartMs, even when
        // repeatFastAfterCount is 0 or negative.
        if (count == 0) return repeatStartMs;
        // Example with repeatStartMs 400, repeatFirstMs 100, repeatFastMs 50 and
        // repeatFastAfterCount 5: count 0 gives 400, counts 1 to 4 give 100, and count 5 and above
        // give 50. A negative count skips the first test and gets repeatFirstMs while the
        // threshold is positive.
        return count >= repeatFastAfterCount ? repeatFastMs : repeatFirstMs;
    }

    /**
     * Positional constructor taking every field in declaration order. Many neighbouring parameters
     * share a type, so a swapped pair of ints, longs or floats still compiles and silently lands
     * in the wrong field.
     */
    public Params(float rowUnits, LinkedHashMap keyHeightDp,
                  int candidateBarDp, int candidateBarLandscapeDp, LinkedHashMap paddingDp,
                  LinkedHashMap rowGapDp, LinkedHashMap keyGapDp, int narrowWidthDp,
                  int tinyWidthDp, int landscapeMinWidthDp, float heightMinScreenWidthRatio,
                  float heightMaxScreenHeightRatio, float heightMaxLandscapeScreenHeightRatio, int heightPercentMin,
                  int heightPercentMax, int heightPercentDefault, int bottomOffsetDpMax,
                  float adjustOverlayOpacity, int minKeyHeightDp, float readingBarRatio,
                  int readingBarMinDp, int readingBarMaxDp, int readingBarGapDp,
                  float readingTextDp, int readingTextWeight, int readingChipPaddingHDp,
                  int readingChipGapDp, int emojiCategoryBarDp, long longPressMs,
                  long letterHoldMs, long trackpadHoldMs, long repeatStartMs,
                  long repeatFirstMs, long repeatFastMs, int repeatFastAfterCount,
                  long shiftDoubleTapMs, int hotZoneExpandDp, int hotZoneShrinkDp,
                  int voiceCancelDp, int spaceSwipeDp, int keySwipeUpDp,
                  int backspaceFollowEntryDp, int backspaceFollowStepDp, int backspaceClearUpDp,
                  int backspaceRestoreDownDp, int trackpadStepDp, int trackpadLineDp,
                  int trackpadAccelFromDpS, int trackpadAccelFullDpS,
                  float trackpadAccelMaxGain, float centerLockRatio, float keyLetterSp,
                  float t9GroupSp, float functionKeySp, float landscapeSpDelta,
                  float labelGrowth, float minKeyLabelDp, String symbolBiasTop,
                  String symbolBiasBottom, float biasTopRatio, float biasBottomRatio,
                  ArrayList textSizeSteps, float keyCornerDp, float panelCornerDp,
                  long pressAnimMs, float pressScale, int iconMaxDp, int iconMinDp,
                  int iconInsetDp, int hintIconDp, float keyboardTopCornerDp,
                  float keyShadowOffsetDp, float iconStrokeDp, float iconInkRatio, int topGapDp, int keyShadowAlpha,
                  int popupCellDp, int popupCellGapDp, int popupPaddingDp,
                  int popupAboveKeyDp, int popupEdgeMinDp, int popupHeadroomDp,
                  int chipMinWidthDp, int chipPaddingHDp, int chipGapDp,
                  int chipFirstGapDp, float candidateTextDp, float glossTextDp,
                  float hintTextDp, int glossRowDp, int glossGapDp,
                  int glossMaxWidthDp, int chipSwipeUpDp, int barSwipeDownHideDp,
                  int chipMinHeightDp, int expandedColumnDp, int expandedColumnsMin,
                  int expandedColumnsMax, int actionSlotDp, int actionSlotNarrowDp,
                  long pasteSuggestMs, int pastePreviewChars, ArrayList emailSuffixes,
                  long wordbookGlossWaitMs, long glossTranslateIdleMs, DotMatrixStyle matrix,
                  VoiceGain voiceGain, HandwritingParams handwriting, long motionShortMs,
                  long motionMediumMs) {
        // Plain assignments with no validation. The maps and lists passed in are kept by
        // reference, so later changes made through those references alter this object's equals,
        // hashCode and toString.
        this.rowUnits = rowUnits;
        this.keyHeightDp = keyHeightDp;
        this.candidateBarDp = candidateBarDp;
        this.candidateBarLandscapeDp = candidateBarLandscapeDp;
        this.paddingDp = paddingDp;
        this.rowGapDp = rowGapDp;
        this.keyGapDp = keyGapDp;
        this.narrowWidthDp = narrowWidthDp;
        this.tinyWidthDp = tinyWidthDp;
        this.landscapeMinWidthDp = landscapeMinWidthDp;
        this.heightMinScreenWidthRatio = heightMinScreenWidthRatio;
        this.heightMaxScreenHeightRatio = heightMaxScreenHeightRatio;
        this.heightMaxLandscapeScreenHeightRatio = heightMaxLandscapeScreenHeightRatio;
        this.heightPercentMin = heightPercentMin;
        this.heightPercentMax = heightPercentMax;
        this.heightPercentDefault = heightPercentDefault;
        this.bottomOffsetDpMax = bottomOffsetDpMax;
        this.adjustOverlayOpacity = adjustOverlayOpacity;
        this.minKeyHeightDp = minKeyHeightDp;
        this.readingBarRatio = readingBarRatio;
        this.readingBarMinDp = readingBarMinDp;
        this.readingBarMaxDp = readingBarMaxDp;
        this.readingBarGapDp = readingBarGapDp;
        this.readingTextDp = readingTextDp;
        this.readingTextWeight = readingTextWeight;
        this.readingChipPaddingHDp = readingChipPaddingHDp;
        this.readingChipGapDp = readingChipGapDp;
        this.emojiCategoryBarDp = emojiCategoryBarDp;
        this.longPressMs = longPressMs;
        this.letterHoldMs = letterHoldMs;
        this.trackpadHoldMs = trackpadHoldMs;
        this.repeatStartMs = repeatStartMs;
        this.repeatFirstMs = repeatFirstMs;
        this.repeatFastMs = repeatFastMs;
        this.repeatFastAfterCount = repeatFastAfterCount;
        this.shiftDoubleTapMs = shiftDoubleTapMs;
        this.hotZoneExpandDp = hotZoneExpandDp;
        this.hotZoneShrinkDp = hotZoneShrinkDp;
        this.voiceCancelDp = voiceCancelDp;
        this.spaceSwipeDp = spaceSwipeDp;
        this.keySwipeUpDp = keySwipeUpDp;
        this.backspaceFollowEntryDp = backspaceFollowEntryDp;
        this.backspaceFollowStepDp = backspaceFollowStepDp;
        this.backspaceClearUpDp = backspaceClearUpDp;
        this.backspaceRestoreDownDp = backspaceRestoreDownDp;
        this.trackpadStepDp = trackpadStepDp;
        this.trackpadLineDp = trackpadLineDp;
        this.trackpadAccelFromDpS = trackpadAccelFromDpS;
        this.trackpadAccelFullDpS = trackpadAccelFullDpS;
        this.trackpadAccelMaxGain = trackpadAccelMaxGain;
        this.centerLockRatio = centerLockRatio;
        this.keyLetterSp = keyLetterSp;
        this.t9GroupSp = t9GroupSp;
        this.functionKeySp = functionKeySp;
        this.landscapeSpDelta = landscapeSpDelta;
        this.labelGrowth = labelGrowth;
        this.minKeyLabelDp = minKeyLabelDp;
        this.symbolBiasTop = symbolBiasTop;
        this.symbolBiasBottom = symbolBiasBottom;
        this.biasTopRatio = biasTopRatio;
        this.biasBottomRatio = biasBottomRatio;
        // textSizeSteps is stored as passed, so the caller's list and this field are the same
        // object.
        this.textSizeSteps = textSizeSteps;
        this.keyCornerDp = keyCornerDp;
        this.panelCornerDp = panelCornerDp;
        this.pressAnimMs = pressAnimMs;
        this.pressScale = pressScale;
        this.iconMaxDp = iconMaxDp;
        this.iconMinDp = iconMinDp;
        this.iconInsetDp = iconInsetDp;
        this.hintIconDp = hintIconDp;
        this.keyboardTopCornerDp = keyboardTopCornerDp;
        this.keyShadowOffsetDp = keyShadowOffsetDp;
        this.iconStrokeDp = iconStrokeDp;
        this.iconInkRatio = iconInkRatio;
        this.topGapDp = topGapDp;
        this.keyShadowAlpha = keyShadowAlpha;
        this.popupCellDp = popupCellDp;
        this.popupCellGapDp = popupCellGapDp;
        this.popupPaddingDp = popupPaddingDp;
        this.popupAboveKeyDp = popupAboveKeyDp;
        this.popupEdgeMinDp = popupEdgeMinDp;
        this.popupHeadroomDp = popupHeadroomDp;
        this.chipMinWidthDp = chipMinWidthDp;
        this.chipPaddingHDp = chipPaddingHDp;
        this.chipGapDp = chipGapDp;
        this.chipFirstGapDp = chipFirstGapDp;
        this.candidateTextDp = candidateTextDp;
        this.glossTextDp = glossTextDp;
        this.hintTextDp = hintTextDp;
        this.glossRowDp = glossRowDp;
        this.glossGapDp = glossGapDp;
        this.glossMaxWidthDp = glossMaxWidthDp;
        this.chipSwipeUpDp = chipSwipeUpDp;
        this.barSwipeDownHideDp = barSwipeDownHideDp;
        this.chipMinHeightDp = chipMinHeightDp;
        this.expandedColumnDp = expandedColumnDp;
        this.expandedColumnsMin = expandedColumnsMin;
        this.expandedColumnsMax = expandedColumnsMax;
        this.actionSlotDp = actionSlotDp;
        this.actionSlotNarrowDp = actionSlotNarrowDp;
        this.pasteSuggestMs = pasteSuggestMs;
        this.pastePreviewChars = pastePreviewChars;
        // emailSuffixes is shared with the caller in the same way as textSizeSteps.
        this.emailSuffixes = emailSuffixes;
        this.wordbookGlossWaitMs = wordbookGlossWaitMs;
        this.glossTranslateIdleMs = glossTranslateIdleMs;
        // Nested objects are stored by reference; a null here makes equals and hashCode throw
        // later rather than failing now.
        this.matrix = matrix;
        this.voiceGain = voiceGain;
        this.handwriting = handwriting;
        this.motionShortMs = motionShortMs;
        this.motionMediumMs = motionMediumMs;
    }

    @Override
    public boolean equals(Object o) {
        // Identity short-cut before any field is compared.
        if (this == o) return true;
        // instanceof rejects null and other types, and Params is final, so no subclass can break
        // symmetry.
        if (!(o instanceof Params)) return false;
        // Fields are checked in declaration order, and the first mismatch returns false.
        Params params$ = (Params) o;
        // Float.compare rather than == makes NaN equal to itself and keeps 0.0f apart from -0.0f,
        // in line with Float.hashCode used for rowUnits in hashCode.
        if (Float.compare(rowUnits, params$.rowUnits) != 0) return false;
        // Calls equals on this object's own keyHeightDp; the reference fields here are all
        // dereferenced this way, so they must be non-null. A null on the other object's side only
        // yields false.
        if (!keyHeightDp.equals(params$.keyHeightDp)) return false;
        if (candidateBarDp != params$.candidateBarDp) return false;
        if (candidateBarLandscapeDp != params$.candidateBarLandscapeDp) return false;
        // The raw maps compare by mapping content regardless of insertion order.
        if (!paddingDp.equals(params$.paddingDp)) return false;
        if (!rowGapDp.equals(params$.rowGapDp)) return false;
        if (!keyGapDp.equals(params$.keyGapDp)) return false;
        if (narrowWidthDp != params$.narrowWidthDp) return false;
        if (tinyWidthDp != params$.tinyWidthDp) return false;
        if (landscapeMinWidthDp != params$.landscapeMinWidthDp) return false;
        if (Float.compare(heightMinScreenWidthRatio, params$.heightMinScreenWidthRatio) != 0) return false;
        if (Float.compare(heightMaxScreenHeightRatio, params$.heightMaxScreenHeightRatio) != 0) return false;
        if (Float.compare(heightMaxLandscapeScreenHeightRatio, params$.heightMaxLandscapeScreenHeightRatio) != 0) return false;
        if (heightPercentMin != params$.heightPercentMin) return false;
        if (heightPercentMax != params$.heightPercentMax) return false;
        if (heightPercentDefault != params$.heightPercentDefault) return false;
        if (bottomOffsetDpMax != params$.bottomOffsetDpMax) return false;
        if (Float.compare(adjustOverlayOpacity, params$.adjustOverlayOpacity) != 0) return false;
        if (minKeyHeightDp != params$.minKeyHeightDp) return false;
        if (Float.compare(readingBarRatio, params$.readingBarRatio) != 0) return false;
        if (readingBarMinDp != params$.readingBarMinDp) return false;
        if (readingBarMaxDp != params$.readingBarMaxDp) return false;
        if (readingBarGapDp != params$.readingBarGapDp) return false;
        if (Float.compare(readingTextDp, params$.readingTextDp) != 0) return false;
        if (readingTextWeight != params$.readingTextWeight) return false;
        if (readingChipPaddingHDp != params$.readingChipPaddingHDp) return false;
        if (readingChipGapDp != params$.readingChipGapDp) return false;
        if (emojiCategoryBarDp != params$.emojiCategoryBarDp) return false;
        // Long timing fields are compared with plain ==.
        if (longPressMs != params$.longPressMs) return false;
        if (letterHoldMs != params$.letterHoldMs) return false;
        if (trackpadHoldMs != params$.trackpadHoldMs) return false;
        if (repeatStartMs != params$.repeatStartMs) return false;
        if (repeatFirstMs != params$.repeatFirstMs) return false;
        if (repeatFastMs != params$.repeatFastMs) return false;
        if (repeatFastAfterCount != params$.repeatFastAfterCount) return false;
        if (shiftDoubleTapMs != params$.shiftDoubleTapMs) return false;
        if (hotZoneExpandDp != params$.hotZoneExpandDp) return false;
        if (hotZoneShrinkDp != params$.hotZoneShrinkDp) return false;
        if (voiceCancelDp != params$.voiceCancelDp) return false;
        if (spaceSwipeDp != params$.spaceSwipeDp) return false;
        if (keySwipeUpDp != params$.keySwipeUpDp) return false;
        if (backspaceFollowEntryDp != params$.backspaceFollowEntryDp) return false;
        if (backspaceFollowStepDp != params$.backspaceFollowStepDp) return false;
        if (backspaceClearUpDp != params$.backspaceClearUpDp) return false;
        if (backspaceRestoreDownDp != params$.backspaceRestoreDownDp) return false;
        if (trackpadStepDp != params$.trackpadStepDp) return false;
        if (trackpadLineDp != params$.trackpadLineDp) return false;
        if (trackpadAccelFromDpS != params$.trackpadAccelFromDpS) return false;
        if (trackpadAccelFullDpS != params$.trackpadAccelFullDpS) return false;
        if (Float.compare(trackpadAccelMaxGain, params$.trackpadAccelMaxGain) != 0) return false;
        if (Float.compare(centerLockRatio, params$.centerLockRatio) != 0) return false;
        if (Float.compare(keyLetterSp, params$.keyLetterSp) != 0) return false;
        if (Float.compare(t9GroupSp, params$.t9GroupSp) != 0) return false;
        if (Float.compare(functionKeySp, params$.functionKeySp) != 0) return false;
        if (Float.compare(landscapeSpDelta, params$.landscapeSpDelta) != 0) return false;
        if (Float.compare(labelGrowth, params$.labelGrowth) != 0) return false;
        if (Float.compare(minKeyLabelDp, params$.minKeyLabelDp) != 0) return false;
        // A null symbolBiasTop on this object throws here instead of returning false.
        if (!symbolBiasTop.equals(params$.symbolBiasTop)) return false;
        if (!symbolBiasBottom.equals(params$.symbolBiasBottom)) return false;
        if (Float.compare(biasTopRatio, params$.biasTopRatio) != 0) return false;
        if (Float.compare(biasBottomRatio, params$.biasBottomRatio) != 0) return false;
        // Same size and equal elements in the same order.
        if (!textSizeSteps.equals(params$.textSizeSteps)) return false;
        if (Float.compare(keyCornerDp, params$.keyCornerDp) != 0) return false;
        if (Float.compare(panelCornerDp, params$.panelCornerDp) != 0) return false;
        if (pressAnimMs != params$.pressAnimMs) return false;
        if (Float.compare(pressScale, params$.pressScale) != 0) return false;
        if (iconMaxDp != params$.iconMaxDp) return false;
        if (iconMinDp != params$.iconMinDp) return false;
        if (iconInsetDp != params$.iconInsetDp) return false;
        if (hintIconDp != params$.hintIconDp) return false;
        if (Float.compare(keyboardTopCornerDp, params$.keyboardTopCornerDp) != 0) return false;
        if (Float.compare(keyShadowOffsetDp, params$.keyShadowOffsetDp) != 0) return false;
        if (Float.compare(iconStrokeDp, params$.iconStrokeDp) != 0) return false;
        if (Float.compare(iconInkRatio, params$.iconInkRatio) != 0) return false;
        if (topGapDp != params$.topGapDp) return false;
        if (keyShadowAlpha != params$.keyShadowAlpha) return false;
        if (popupCellDp != params$.popupCellDp) return false;
        if (popupCellGapDp != params$.popupCellGapDp) return false;
        if (popupPaddingDp != params$.popupPaddingDp) return false;
        if (popupAboveKeyDp != params$.popupAboveKeyDp) return false;
        if (popupEdgeMinDp != params$.popupEdgeMinDp) return false;
        if (popupHeadroomDp != params$.popupHeadroomDp) return false;
        if (chipMinWidthDp != params$.chipMinWidthDp) return false;
        if (chipPaddingHDp != params$.chipPaddingHDp) return false;
        if (chipGapDp != params$.chipGapDp) return false;
        if (chipFirstGapDp != params$.chipFirstGapDp) return false;
        if (Float.compare(candidateTextDp, params$.candidateTextDp) != 0) return false;
        if (Float.compare(glossTextDp, params$.glossTextDp) != 0) return false;
        if (Float.compare(hintTextDp, params$.hintTextDp) != 0) return false;
        if (glossRowDp != params$.glossRowDp) return false;
        if (glossGapDp != params$.glossGapDp) return false;
        if (glossMaxWidthDp != params$.glossMaxWidthDp) return false;
        if (chipSwipeUpDp != params$.chipSwipeUpDp) return false;
        if (barSwipeDownHideDp != params$.barSwipeDownHideDp) return false;
        if (chipMinHeightDp != params$.chipMinHeightDp) return false;
        if (expandedColumnDp != params$.expandedColumnDp) return false;
        if (expandedColumnsMin != params$.expandedColumnsMin) return false;
        if (expandedColumnsMax != params$.expandedColumnsMax) return false;
        if (actionSlotDp != params$.actionSlotDp) return false;
        if (actionSlotNarrowDp != params$.actionSlotNarrowDp) return false;
        if (pasteSuggestMs != params$.pasteSuggestMs) return false;
        if (pastePreviewChars != params$.pastePreviewChars) return false;
        // Order-sensitive List equality, as for textSizeSteps.
        if (!emailSuffixes.equals(params$.emailSuffixes)) return false;
        if (wordbookGlossWaitMs != params$.wordbookGlossWaitMs) return false;
        if (glossTranslateIdleMs != params$.glossTranslateIdleMs) return false;
        // Delegates to the nested types' own equals.
        if (!matrix.equals(params$.matrix)) return false;
        if (!voiceGain.equals(params$.voiceGain)) return false;
        if (!handwriting.equals(params$.handwriting)) return false;
        if (motionShortMs != params$.motionShortMs) return false;
        if (motionMediumMs != params$.motionMediumMs) return false;
        // Reached only when every field matched.
        return true;
    }

    @Override
    public int hashCode() {
        // Seeds the running hash with rowUnits times 31. Each later step folds in the next field
        // in the order equals checks them, so bundles that compare equal produce the same hash.
        int result = Float.hashCode(rowUnits) * 31;
        // Reference fields are folded inline as (field hash + result) * 31, the same pattern used
        // below for the other maps, lists and nested objects.
        result = (keyHeightDp.hashCode() + result) * 31;
        // combineIntHash and combineLongHash take the field first, then result and 31;
        // combineFloatHash and combineStringHash take result and 31 first. New fields must follow
        // each helper's own argument order.
        result = HashUtils.combineIntHash(candidateBarDp, result, 31);
        result = HashUtils.combineIntHash(candidateBarLandscapeDp, result, 31);
        result = (paddingDp.hashCode() + result) * 31;
        result = (rowGapDp.hashCode() + result) * 31;
        result = (keyGapDp.hashCode() + result) * 31;
        result = HashUtils.combineIntHash(narrowWidthDp, result, 31);
        result = HashUtils.combineIntHash(tinyWidthDp, result, 31);
        result = HashUtils.combineIntHash(landscapeMinWidthDp, result, 31);
        // Float fields go through combineFloatHash, with the value as the last argument.
        result = HashUtils.combineFloatHash(result, 31, heightMinScreenWidthRatio);
        result = HashUtils.combineFloatHash(result, 31, heightMaxScreenHeightRatio);
        result = HashUtils.combineFloatHash(result, 31, heightMaxLandscapeScreenHeightRatio);
        result = HashUtils.combineIntHash(heightPercentMin, result, 31);
        result = HashUtils.combineIntHash(heightPercentMax, result, 31);
        result = HashUtils.combineIntHash(heightPercentDefault, result, 31);
        result = HashUtils.combineIntHash(bottomOffsetDpMax, result, 31);
        result = HashUtils.combineFloatHash(result, 31, adjustOverlayOpacity);
        result = HashUtils.combineIntHash(minKeyHeightDp, result, 31);
        result = HashUtils.combineFloatHash(result, 31, readingBarRatio);
        result = HashUtils.combineIntHash(readingBarMinDp, result, 31);
        result = HashUtils.combineIntHash(readingBarMaxDp, result, 31);
        result = HashUtils.combineIntHash(readingBarGapDp, result, 31);
        result = HashUtils.combineFloatHash(result, 31, readingTextDp);
        result = HashUtils.combineIntHash(readingTextWeight, result, 31);
        result = HashUtils.combineIntHash(readingChipPaddingHDp, result, 31);
        result = HashUtils.combineIntHash(readingChipGapDp, result, 31);
        result = HashUtils.combineIntHash(emojiCategoryBarDp, result, 31);
        // Long timing fields go through combineLongHash, with the value first.
        result = HashUtils.combineLongHash(longPressMs, result, 31);
        result = HashUtils.combineLongHash(letterHoldMs, result, 31);
        result = HashUtils.combineLongHash(trackpadHoldMs, result, 31);
        result = HashUtils.combineLongHash(repeatStartMs, result, 31);
        result = HashUtils.combineLongHash(repeatFirstMs, result, 31);
        result = HashUtils.combineLongHash(repeatFastMs, result, 31);
        result = HashUtils.combineIntHash(repeatFastAfterCount, result, 31);
        result = HashUtils.combineLongHash(shiftDoubleTapMs, result, 31);
        result = HashUtils.combineIntHash(hotZoneExpandDp, result, 31);
        result = HashUtils.combineIntHash(hotZoneShrinkDp, result, 31);
        result = HashUtils.combineIntHash(voiceCancelDp, result, 31);
        result = HashUtils.combineIntHash(spaceSwipeDp, result, 31);
        result = HashUtils.combineIntHash(keySwipeUpDp, result, 31);
        result = HashUtils.combineIntHash(backspaceFollowEntryDp, result, 31);
        result = HashUtils.combineIntHash(backspaceFollowStepDp, result, 31);
        result = HashUtils.combineIntHash(backspaceClearUpDp, result, 31);
        result = HashUtils.combineIntHash(backspaceRestoreDownDp, result, 31);
        result = HashUtils.combineIntHash(trackpadStepDp, result, 31);
        result = HashUtils.combineIntHash(trackpadLineDp, result, 31);
        result = HashUtils.combineIntHash(trackpadAccelFromDpS, result, 31);
        result = HashUtils.combineIntHash(trackpadAccelFullDpS, result, 31);
        result = HashUtils.combineFloatHash(result, 31, trackpadAccelMaxGain);
        result = HashUtils.combineFloatHash(result, 31, centerLockRatio);
        result = HashUtils.combineFloatHash(result, 31, keyLetterSp);
        result = HashUtils.combineFloatHash(result, 31, t9GroupSp);
        result = HashUtils.combineFloatHash(result, 31, functionKeySp);
        result = HashUtils.combineFloatHash(result, 31, landscapeSpDelta);
        result = HashUtils.combineFloatHash(result, 31, labelGrowth);
        result = HashUtils.combineFloatHash(result, 31, minKeyLabelDp);
        // The strings are hashed through combineStringHash rather than inline.
        result = HashUtils.combineStringHash(result, 31, symbolBiasTop);
        result = HashUtils.combineStringHash(result, 31, symbolBiasBottom);
        result = HashUtils.combineFloatHash(result, 31, biasTopRatio);
        result = HashUtils.combineFloatHash(result, 31, biasBottomRatio);
        // List hash depends on element order, matching the order-sensitive equals.
        result = (textSizeSteps.hashCode() + result) * 31;
        result = HashUtils.combineFloatHash(result, 31, keyCornerDp);
        result = HashUtils.combineFloatHash(result, 31, panelCornerDp);
        result = HashUtils.combineLongHash(pressAnimMs, result, 31);
        result = HashUtils.combineFloatHash(result, 31, pressScale);
        result = HashUtils.combineIntHash(iconMaxDp, result, 31);
        result = HashUtils.combineIntHash(iconMinDp, result, 31);
        result = HashUtils.combineIntHash(iconInsetDp, result, 31);
        result = HashUtils.combineIntHash(hintIconDp, result, 31);
        result = HashUtils.combineFloatHash(result, 31, keyboardTopCornerDp);
        result = HashUtils.combineFloatHash(result, 31, keyShadowOffsetDp);
        result = HashUtils.combineFloatHash(result, 31, iconStrokeDp);
        result = HashUtils.combineFloatHash(result, 31, iconInkRatio);
        result = HashUtils.combineIntHash(topGapDp, result, 31);
        result = HashUtils.combineIntHash(keyShadowAlpha, result, 31);
        result = HashUtils.combineIntHash(popupCellDp, result, 31);
        result = HashUtils.combineIntHash(popupCellGapDp, result, 31);
        result = HashUtils.combineIntHash(popupPaddingDp, result, 31);
        result = HashUtils.combineIntHash(popupAboveKeyDp, result, 31);
        result = HashUtils.combineIntHash(popupEdgeMinDp, result, 31);
        result = HashUtils.combineIntHash(popupHeadroomDp, result, 31);
        result = HashUtils.combineIntHash(chipMinWidthDp, result, 31);
        result = HashUtils.combineIntHash(chipPaddingHDp, result, 31);
        result = HashUtils.combineIntHash(chipGapDp, result, 31);
        result = HashUtils.combineIntHash(chipFirstGapDp, result, 31);
        result = HashUtils.combineFloatHash(result, 31, candidateTextDp);
        result = HashUtils.combineFloatHash(result, 31, glossTextDp);
        result = HashUtils.combineFloatHash(result, 31, hintTextDp);
        result = HashUtils.combineIntHash(glossRowDp, result, 31);
        result = HashUtils.combineIntHash(glossGapDp, result, 31);
        result = HashUtils.combineIntHash(glossMaxWidthDp, result, 31);
        result = HashUtils.combineIntHash(chipSwipeUpDp, result, 31);
        result = HashUtils.combineIntHash(barSwipeDownHideDp, result, 31);
        result = HashUtils.combineIntHash(chipMinHeightDp, result, 31);
        result = HashUtils.combineIntHash(expandedColumnDp, result, 31);
        result = HashUtils.combineIntHash(expandedColumnsMin, result, 31);
        result = HashUtils.combineIntHash(expandedColumnsMax, result, 31);
        result = HashUtils.combineIntHash(actionSlotDp, result, 31);
        result = HashUtils.combineIntHash(actionSlotNarrowDp, result, 31);
        result = HashUtils.combineLongHash(pasteSuggestMs, result, 31);
        result = HashUtils.combineIntHash(pastePreviewChars, result, 31);
        // Hashed inline like textSizeSteps.
        result = (emailSuffixes.hashCode() + result) * 31;
        result = HashUtils.combineLongHash(wordbookGlossWaitMs, result, 31);
        result = HashUtils.combineLongHash(glossTranslateIdleMs, result, 31);
        // The nested objects use their own hashCode; each must be non-null.
        result = (matrix.hashCode() + result) * 31;
        result = (voiceGain.hashCode() + result) * 31;
        result = (handwriting.hashCode() + result) * 31;
        result = HashUtils.combineLongHash(motionShortMs, result, 31);
        // The final field is added without multiplying by 31, which ends the chain.
        return Long.hashCode(motionMediumMs) + result;
    }

    @Override
    public String toString() {
        // Lists every field as name=value in constructor order; maps, lists and nested objects
        // print through their own toString.
        return "Params(rowUnits=" + rowUnits + ", keyHeightDp=" + keyHeightDp + ", candidateBarDp=" + candidateBarDp + ", candidateBarLandscapeDp=" + candidateBarLandscapeDp + ", paddingDp=" + paddingDp + ", rowGapDp=" + rowGapDp + ", keyGapDp=" + keyGapDp + ", narrowWidthDp=" + narrowWidthDp + ", tinyWidthDp=" + tinyWidthDp + ", landscapeMinWidthDp=" + landscapeMinWidthDp + ", heightMinScreenWidthRatio=" + heightMinScreenWidthRatio + ", heightMaxScreenHeightRatio=" + heightMaxScreenHeightRatio + ", heightMaxLandscapeScreenHeightRatio=" + heightMaxLandscapeScreenHeightRatio + ", heightPercentMin=" + heightPercentMin + ", heightPercentMax=" + heightPercentMax + ", heightPercentDefault=" + heightPercentDefault + ", bottomOffsetDpMax=" + bottomOffsetDpMax + ", adjustOverlayOpacity=" + adjustOverlayOpacity + ", minKeyHeightDp=" + minKeyHeightDp + ", readingBarRatio=" + readingBarRatio + ", readingBarMinDp=" + readingBarMinDp + ", readingBarMaxDp=" + readingBarMaxDp + ", readingBarGapDp=" + readingBarGapDp + ", readingTextDp=" + readingTextDp + ", readingTextWeight=" + readingTextWeight + ", readingChipPaddingHDp=" + readingChipPaddingHDp + ", readingChipGapDp=" + readingChipGapDp + ", emojiCategoryBarDp=" + emojiCategoryBarDp + ", longPressMs=" + longPressMs + ", letterHoldMs=" + letterHoldMs + ", trackpadHoldMs=" + trackpadHoldMs + ", repeatStartMs=" + repeatStartMs + ", repeatFirstMs=" + repeatFirstMs + ", repeatFastMs=" + repeatFastMs + ", repeatFastAfterCount=" + repeatFastAfterCount + ", shiftDoubleTapMs=" + shiftDoubleTapMs + ", hotZoneExpandDp=" + hotZoneExpandDp + ", hotZoneShrinkDp=" + hotZoneShrinkDp + ", voiceCancelDp=" + voiceCancelDp + ", spaceSwipeDp=" + spaceSwipeDp + ", keySwipeUpDp=" + keySwipeUpDp + ", backspaceFollowEntryDp=" + backspaceFollowEntryDp + ", backspaceFollowStepDp=" + backspaceFollowStepDp + ", backspaceClearUpDp=" + backspaceClearUpDp + ", backspaceRestoreDownDp=" + backspaceRestoreDownDp + ", trackpadStepDp=" + trackpadStepDp + ", trackpadLineDp=" + trackpadLineDp + ", trackpadAccelFromDpS=" + trackpadAccelFromDpS + ", trackpadAccelFullDpS=" + trackpadAccelFullDpS + ", trackpadAccelMaxGain=" + trackpadAccelMaxGain + ", centerLockRatio=" + centerLockRatio + ", keyLetterSp=" + keyLetterSp + ", t9GroupSp=" + t9GroupSp + ", functionKeySp=" + functionKeySp + ", landscapeSpDelta=" + landscapeSpDelta + ", labelGrowth=" + labelGrowth + ", minKeyLabelDp=" + minKeyLabelDp + ", symbolBiasTop=" + symbolBiasTop + ", symbolBiasBottom=" + symbolBiasBottom + ", biasTopRatio=" + biasTopRatio + ", biasBottomRatio=" + biasBottomRatio + ", textSizeSteps=" + textSizeSteps + ", keyCornerDp=" + keyCornerDp + ", panelCornerDp=" + panelCornerDp + ", pressAnimMs=" + pressAnimMs + ", pressScale=" + pressScale + ", iconMaxDp=" + iconMaxDp + ", iconMinDp=" + iconMinDp + ", iconInsetDp=" + iconInsetDp + ", hintIconDp=" + hintIconDp + ", keyboardTopCornerDp=" + keyboardTopCornerDp + ", keyShadowOffsetDp=" + keyShadowOffsetDp + ", iconStrokeDp=" + iconStrokeDp + ", iconInkRatio=" + iconInkRatio + ", topGapDp=" + topGapDp + ", keyShadowAlpha=" + keyShadowAlpha + ", popupCellDp=" + popupCellDp + ", popupCellGapDp=" + popupCellGapDp + ", popupPaddingDp=" + popupPaddingDp + ", popupAboveKeyDp=" + popupAboveKeyDp + ", popupEdgeMinDp=" + popupEdgeMinDp + ", popupHeadroomDp=" + popupHeadroomDp + ", chipMinWidthDp=" + chipMinWidthDp + ", chipPaddingHDp=" + chipPaddingHDp + ", chipGapDp=" + chipGapDp + ", chipFirstGapDp=" + chipFirstGapDp + ", candidateTextDp=" + candidateTextDp + ", glossTextDp=" + glossTextDp + ", hintTextDp=" + hintTextDp + ", glossRowDp=" + glossRowDp + ", glossGapDp=" + glossGapDp + ", glossMaxWidthDp=" + glossMaxWidthDp + ", chipSwipeUpDp=" + chipSwipeUpDp + ", barSwipeDownHideDp=" + barSwipeDownHideDp + ", chipMinHeightDp=" + chipMinHeightDp + ", expandedColumnDp=" + expandedColumnDp + ", expandedColumnsMin=" + expandedColumnsMin + ", expandedColumnsMax=" + expandedColumnsMax + ", actionSlotDp=" + actionSlotDp + ", actionSlotNarrowDp=" + actionSlotNarrowDp + ", pasteSuggestMs=" + pasteSuggestMs + ", pastePreviewChars=" + pastePreviewChars + ", emailSuffixes=" + emailSuffixes + ", wordbookGlossWaitMs=" + wordbookGlossWaitMs + ", glossTranslateIdleMs=" + glossTranslateIdleMs + ", matrix=" + matrix + ", voiceGain=" + voiceGain + ", handwriting=" + handwriting + ", motionShortMs=" + motionShortMs + ", motionMediumMs=" + motionMediumMs + ")";
    }
}
