/*
 * Bundles every tuning value of the dot-matrix display into one immutable value object: cell
 * geometry in dp, blink periods and alphas, volume ranges in dBFS and dB, the smaller pickup grid,
 * blur, animation durations in ms and a random seed. The constructor only copies its arguments,
 * and nothing here checks ranges or reads the values. equals and hashCode walk all 34 fields in
 * declaration order and agree with each other, so two styles built from the same numbers compare
 * equal and hash the same.
 */
package app.action;

/**
 * 点阵样式参数（纯数据）。
 */
public final class DotMatrixStyle {
    /** 格子边长（dp） */
    public final float cellDp;
    /** 格子间距（dp） */
    public final float gapDp;
    /** 格子圆角半径（dp） */
    public final float cornerDp;
    /** 闪烁周期下限（ms） */
    public final int periodMinMs;
    /** 闪烁周期上限（ms） */
    public final int periodMaxMs;
    /** 闪烁脉冲宽度 */
    public final float pulseWidth;
    /** 闪烁峰值下限 */
    public final float peakMin;
    /** 空闲透明度下限 */
    public final float idleAlphaMin;
    /** 空闲透明度上限 */
    public final float idleAlphaMax;
    /** 聆听时透明度上限 */
    public final float listeningAlphaMax;
    /** 音量 dBFS 区间下限 */
    public final float levelMinDbfs;
    /** 音量 dBFS 区间上限 */
    public final float levelMaxDbfs;
    /** 系统音量分贝区间下限 */
    public final float systemLevelMinDb;
    /** 系统音量分贝区间上限 */
    public final float systemLevelMaxDb;
    /** 音量跟随系数 */
    public final float levelFollow;
    /** 提示透明度 */
    public final float hintAlpha;
    /** 常驻透明度 */
    public final float residentAlpha;
    /** 拾音格子边长（dp） */
    public final float pickupCellDp;
    /** 拾音格子间距（dp） */
    public final float pickupGapDp;
    /** 拾音格子圆角半径（dp） */
    public final float pickupCornerDp;
    /** 拾音边距格数 */
    public final int pickupMargin;
    /** 拾音透明度缩放 */
    public final float pickupAlphaScale;
    /** 拾音抖动幅度 */
    public final float pickupJitter;
    /** 拾音拖尾 */
    public final float pickupTail;
    /** 拾音周期下限（ms） */
    public final int pickupPeriodMinMs;
    /** 拾音周期上限（ms） */
    public final int pickupPeriodMaxMs;
    /** 模糊半径（dp） */
    public final float blurDp;
    /** 形变时长（ms） */
    public final long shapeMs;
    /** 形变帧时长（ms） */
    public final long shapeFrameMs;
    /** 组装时长（ms） */
    public final long assembleMs;
    /** 格子淡入淡出时长（ms） */
    public final long cellFadeMs;
    /** 帧时长（ms） */
    public final long frameMs;
    /** 滚动时长（ms） */
    public final long scrollMs;
    /** 随机种子 */
    public final int seed;

    /**
     * Takes the 34 values in field declaration order. Because the positional list mixes float, int
     * and long parameters, swapping two neighbouring floats such as gapDp and cornerDp still
     * compiles and silently changes the look. No argument is validated: a minimum above its
     * maximum, a negative dp size or a zero duration is stored as given.
     */
    public DotMatrixStyle(float cellDp, float gapDp, float cornerDp,
                              int periodMinMs, int periodMaxMs, float pulseWidth,
                              float peakMin, float idleAlphaMin, float idleAlphaMax,
                              float listeningAlphaMax,
                              float levelMinDbfs, float levelMaxDbfs,
                              float systemLevelMinDb, float systemLevelMaxDb,
                              float levelFollow,
                              float hintAlpha, float residentAlpha,
                              float pickupCellDp, float pickupGapDp, float pickupCornerDp, int pickupMargin,
                              float pickupAlphaScale, float pickupJitter, float pickupTail,
                              int pickupPeriodMinMs, int pickupPeriodMaxMs, float blurDp,
                              long shapeMs, long shapeFrameMs, long assembleMs, long cellFadeMs,
                              long frameMs, long scrollMs, int seed) {
        this.cellDp = cellDp;
        this.gapDp = gapDp;
        this.cornerDp = cornerDp;
        // periodMinMs and periodMaxMs are stored independently, and nothing keeps min at or below
        // max, so a reversed pair such as 900 and 300 is kept as is; the same holds for every
        // other min and max pair here.
        this.periodMinMs = periodMinMs;
        this.periodMaxMs = periodMaxMs;
        this.pulseWidth = pulseWidth;
        this.peakMin = peakMin;
        this.idleAlphaMin = idleAlphaMin;
        this.idleAlphaMax = idleAlphaMax;
        this.listeningAlphaMax = listeningAlphaMax;
        // Real digital signal levels in dBFS are at most 0, so both bounds are normally zero or
        // negative; they are stored as plain floats with no ordering check.
        this.levelMinDbfs = levelMinDbfs;
        this.levelMaxDbfs = levelMaxDbfs;
        this.systemLevelMinDb = systemLevelMinDb;
        this.systemLevelMaxDb = systemLevelMaxDb;
        this.levelFollow = levelFollow;
        this.hintAlpha = hintAlpha;
        this.residentAlpha = residentAlpha;
        this.pickupCellDp = pickupCellDp;
        this.pickupGapDp = pickupGapDp;
        this.pickupCornerDp = pickupCornerDp;
        // pickupMargin is an int count of cells, unlike the surrounding pickup sizes, which are
        // float dp values.
        this.pickupMargin = pickupMargin;
        this.pickupAlphaScale = pickupAlphaScale;
        this.pickupJitter = pickupJitter;
        this.pickupTail = pickupTail;
        this.pickupPeriodMinMs = pickupPeriodMinMs;
        this.pickupPeriodMaxMs = pickupPeriodMaxMs;
        this.blurDp = blurDp;
        // The six durations from shapeMs to scrollMs are long, unlike the int blink and pickup
        // periods, so they go through the long comparison and Long.hashCode paths below.
        this.shapeMs = shapeMs;
        this.shapeFrameMs = shapeFrameMs;
        this.assembleMs = assembleMs;
        this.cellFadeMs = cellFadeMs;
        this.frameMs = frameMs;
        this.scrollMs = scrollMs;
        // The seed takes part in equality and hashing, so two styles that differ only in seed are
        // unequal.
        this.seed = seed;
    }

    /**
     * Returns false at the first differing field; the order of checks affects only speed, not the
     * result. Only another DotMatrixStyle can be equal, and because the class is final, no
     * subclass can make the comparison asymmetric.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DotMatrixStyle)) return false;
        DotMatrixStyle that = (DotMatrixStyle) o;
        // Float.compare rather than == makes NaN equal to NaN and treats 0.0f and -0.0f as
        // different: Float.compare(0.0f, -0.0f) is 1, so styles that differ only in the sign of a
        // zero are unequal. This matches Float.hashCode, so equal styles always get equal hashes.
        if (Float.compare(this.cellDp, that.cellDp) != 0) return false;
        if (Float.compare(this.gapDp, that.gapDp) != 0) return false;
        if (Float.compare(this.cornerDp, that.cornerDp) != 0) return false;
        // int and long fields are compared exactly with !=.
        if (this.periodMinMs != that.periodMinMs) return false;
        if (this.periodMaxMs != that.periodMaxMs) return false;
        if (Float.compare(this.pulseWidth, that.pulseWidth) != 0) return false;
        if (Float.compare(this.peakMin, that.peakMin) != 0) return false;
        if (Float.compare(this.idleAlphaMin, that.idleAlphaMin) != 0) return false;
        if (Float.compare(this.idleAlphaMax, that.idleAlphaMax) != 0) return false;
        if (Float.compare(this.listeningAlphaMax, that.listeningAlphaMax) != 0) return false;
        if (Float.compare(this.levelMinDbfs, that.levelMinDbfs) != 0) return false;
        if (Float.compare(this.levelMaxDbfs, that.levelMaxDbfs) != 0) return false;
        if (Float.compare(this.systemLevelMinDb, that.systemLevelMinDb) != 0) return false;
        if (Float.compare(this.systemLevelMaxDb, that.systemLevelMaxDb) != 0) return false;
        if (Float.compare(this.levelFollow, that.levelFollow) != 0) return false;
        if (Float.compare(this.hintAlpha, that.hintAlpha) != 0) return false;
        if (Float.compare(this.residentAlpha, that.residentAlpha) != 0) return false;
        if (Float.compare(this.pickupCellDp, that.pickupCellDp) != 0) return false;
        if (Float.compare(this.pickupGapDp, that.pickupGapDp) != 0) return false;
        if (Float.compare(this.pickupCornerDp, that.pickupCornerDp) != 0) return false;
        if (this.pickupMargin != that.pickupMargin) return false;
        if (Float.compare(this.pickupAlphaScale, that.pickupAlphaScale) != 0) return false;
        if (Float.compare(this.pickupJitter, that.pickupJitter) != 0) return false;
        if (Float.compare(this.pickupTail, that.pickupTail) != 0) return false;
        if (this.pickupPeriodMinMs != that.pickupPeriodMinMs) return false;
        if (this.pickupPeriodMaxMs != that.pickupPeriodMaxMs) return false;
        if (Float.compare(this.blurDp, that.blurDp) != 0) return false;
        if (this.shapeMs != that.shapeMs) return false;
        if (this.shapeFrameMs != that.shapeFrameMs) return false;
        if (this.assembleMs != that.assembleMs) return false;
        if (this.cellFadeMs != that.cellFadeMs) return false;
        if (this.frameMs != that.frameMs) return false;
        if (this.scrollMs != that.scrollMs) return false;
        if (this.seed != that.seed) return false;
        return true;
    }

    /**
     * Folds the fields in the same order as equals, with result = 31 * result + hash of the next
     * field; int overflow wraps silently. Reordering the fields changes every hash value but not
     * equality.
     */
    @Override public int hashCode() {
        // Float.hashCode works from the float's bit pattern, so it agrees with Float.compare:
        // -0.0f and 0.0f hash differently, and every NaN hashes alike.
        int result = Float.hashCode(this.cellDp);
        result = 31 * result + Float.hashCode(this.gapDp);
        result = 31 * result + Float.hashCode(this.cornerDp);
        result = 31 * result + Integer.hashCode(this.periodMinMs);
        result = 31 * result + Integer.hashCode(this.periodMaxMs);
        result = 31 * result + Float.hashCode(this.pulseWidth);
        result = 31 * result + Float.hashCode(this.peakMin);
        result = 31 * result + Float.hashCode(this.idleAlphaMin);
        result = 31 * result + Float.hashCode(this.idleAlphaMax);
        result = 31 * result + Float.hashCode(this.listeningAlphaMax);
        result = 31 * result + Float.hashCode(this.levelMinDbfs);
        result = 31 * result + Float.hashCode(this.levelMaxDbfs);
        result = 31 * result + Float.hashCode(this.systemLevelMinDb);
        result = 31 * result + Float.hashCode(this.systemLevelMaxDb);
        result = 31 * result + Float.hashCode(this.levelFollow);
        result = 31 * result + Float.hashCode(this.hintAlpha);
        result = 31 * result + Float.hashCode(this.residentAlpha);
        result = 31 * result + Float.hashCode(this.pickupCellDp);
        result = 31 * result + Float.hashCode(this.pickupGapDp);
        result = 31 * result + Float.hashCode(this.pickupCornerDp);
        result = 31 * result + Integer.hashCode(this.pickupMargin);
        result = 31 * result + Float.hashCode(this.pickupAlphaScale);
        result = 31 * result + Float.hashCode(this.pickupJitter);
        result = 31 * result + Float.hashCode(this.pickupTail);
        result = 31 * result + Integer.hashCode(this.pickupPeriodMinMs);
        result = 31 * result + Integer.hashCode(this.pickupPeriodMaxMs);
        result = 31 * result + Float.hashCode(this.blurDp);
        // Long.hashCode xors the high and low 32 bits, so a small non-negative duration hashes to
        // its own value; for example, 16L gives 16.
        result = 31 * result + Long.hashCode(this.shapeMs);
        result = 31 * result + Long.hashCode(this.shapeFrameMs);
        result = 31 * result + Long.hashCode(this.assembleMs);
        result = 31 * result + Long.hashCode(this.cellFadeMs);
        result = 31 * result + Long.hashCode(this.frameMs);
        result = 31 * result + Long.hashCode(this.scrollMs);
        result = 31 * result + Integer.hashCode(this.seed);
        return result;
    }

    /**
     * Output begins with "DotMatrix(" and lists all 34 fields as name=value pairs in constructor
     * order.
     */
    @Override public String toString() {
        return "DotMatrix(cellDp=" + this.cellDp + ", gapDp=" + this.gapDp + ", cornerDp=" + this.cornerDp + ", periodMinMs=" + this.periodMinMs + ", periodMaxMs=" + this.periodMaxMs + ", pulseWidth=" + this.pulseWidth + ", peakMin=" + this.peakMin + ", idleAlphaMin=" + this.idleAlphaMin + ", idleAlphaMax=" + this.idleAlphaMax + ", listeningAlphaMax=" + this.listeningAlphaMax + ", levelMinDbfs=" + this.levelMinDbfs + ", levelMaxDbfs=" + this.levelMaxDbfs + ", systemLevelMinDb=" + this.systemLevelMinDb + ", systemLevelMaxDb=" + this.systemLevelMaxDb + ", levelFollow=" + this.levelFollow + ", hintAlpha=" + this.hintAlpha + ", residentAlpha=" + this.residentAlpha + ", pickupCellDp=" + this.pickupCellDp + ", pickupGapDp=" + this.pickupGapDp + ", pickupCornerDp=" + this.pickupCornerDp + ", pickupMargin=" + this.pickupMargin + ", pickupAlphaScale=" + this.pickupAlphaScale + ", pickupJitter=" + this.pickupJitter + ", pickupTail=" + this.pickupTail + ", pickupPeriodMinMs=" + this.pickupPeriodMinMs + ", pickupPeriodMaxMs=" + this.pickupPeriodMaxMs + ", blurDp=" + this.blurDp + ", shapeMs=" + this.shapeMs + ", shapeFrameMs=" + this.shapeFrameMs + ", assembleMs=" + this.assembleMs + ", cellFadeMs=" + this.cellFadeMs + ", frameMs=" + this.frameMs + ", scrollMs=" + this.scrollMs + ", seed=" + this.seed + ")";
    }
}
