package app.blur

import android.annotation.SuppressLint
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.ContextWrapper
import android.graphics.Canvas
import android.graphics.RectF
import android.os.Build
import android.os.SystemClock
import android.view.View
import app.action.DotFont
import app.action.Params
import app.bridge.ValueMapper
import app.io.UpdateHelper

/**
 * A grid of rounded cells drawn over another view: an idle flicker, a scrolling level wave
 * while listening and glyph overlays, plus pickup and blur effects that morph over shapeMs.
 */
@SuppressLint("ViewConstructor")
class CoveringEffectView(context: ContextWrapper, private val params: Params, font: DotFont) : View(context) {
    /** The active effect. */
    var effect: EffectKind = EffectKind.PICKUP
        set(value) {
            if (field == value) return
            field = value
            refreshEffect(instant = true)
            invalidate()
        }
    private val config = params.matrix  // visual constants
    private val density = resources.displayMetrics.density

    init {
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    /** True while listening: the level wave scrolls and the cover is hidden. */
    var listening: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            // This is reset on both transitions, so the listen colour fade runs in either
            // direction.
            listenStart = SystemClock.uptimeMillis()
            if (value) {
                (waveLevels.font as FloatArray).fill(0f)
                micTarget = 0f
                micSmoothed = 0f
                waveLast = listenStart
            }
            notifyStateChanged()
            invalidate()
        }

    // Grid geometry + background flicker noise.
    val grid = CandidateHighlight(config.cellDp, config.gapDp, config.cornerDp, resources.displayMetrics.density)
    private val noise = JitterModel(config)
    val heightMap = GlyphLayout().apply { this.font = font }
    private val waveLevels = GlyphLayout().apply { this.font = FloatArray(0) }  // level ring buffer, one entry per column
    var waveShift = 0f  // extra shift of the pickup edge, scaled by the pickup amount
    var heights = FloatArray(0)                  // per-cell alpha of heightText's glyphs
    private val createdAt = SystemClock.uptimeMillis()  // origin of the idle flicker clock
    private val refreshTask = DeferredCall(this, 1)     // redraw tick
    var coverBounds: RectF? = null
    private val colorEvaluator = ArgbEvaluator()
    private var glowHeights = FloatArray(0)  // per-cell alpha of glowText's glyphs

    var colorHint = 0      // idle tint
    var colorListening = 0 // listening and glyph tint
    var onCoveringChanged: (Boolean) -> Any? = ValueMapper(5)  // receives the new hidden state

    /** True while listening, while the dots are shown or while their fade still runs. */
    var hidden = false
        private set
    private var coverActive = false  // whether the cover effect is currently applied

    // Effect-motion engine: the pickup edge, pickup amount and blur amount animate toward their
    // targets over shapeMs; the blur radius is cached so the render effect is reapplied only on
    // change (API 31+).
    private val drawArea = RectF()    // live grid frame
    private val scratchGrid = CandidateHighlight(config.cellDp, config.gapDp, config.cornerDp, resources.displayMetrics.density)  // pickup grid, laid out per morph frame
    private val scratchNoise = JitterModel(config)
    private var rowCount = 1
    private var cellCount = 1
    private var curPickupEdge = 0f; private var prevPickupEdge = 0f
    private var curPickupAmt = 0f; private var prevPickupAmt = 0f
    private var curBlurAmt = 0f; private var prevBlurAmt = 0f
    private var morphStart = 0L
    private var lastBlurRadius = 0f

    var dotsShown = false          // direction of the waveStart fade
    var disperse = false           // direction of the hintStart fade
    var hintStart = 0L
    var waveStart = 0L
    var glowStart = 0L
    var heightText: String? = null
    var glowText: String? = null
    private var listenStart = 0L
    var micTarget = 0f
    private var micSmoothed = 0f
    private var waveLast = 0L

    /** Recomputes [hidden], reports a change and re-targets the effect. */
    fun notifyStateChanged() {
        val busy = if (!listening) {
            val now = SystemClock.uptimeMillis()
            dotsShown || progress(waveStart, now, params.motionShortMs) < 1f
        } else true
        if (busy != hidden) {
            hidden = busy
            onCoveringChanged.invoke(busy)
        }
        refreshEffect(instant = false)
    }

    /** Starts a morph toward the current effect's targets, from wherever the last one stands. */
    fun refreshEffect(instant: Boolean) {
        val show = coverBounds != null && !hidden
        if (show != coverActive || instant) {
            coverActive = show
            // With no height there is nothing to lay out; onSizeChanged runs this again once the
            // size is known.
            if (height != 0) {
                val bounds = if (show && effect == EffectKind.PICKUP) coverBounds else null
                val targetEdge = if (bounds != null) {
                    (config.pickupCellDp + config.pickupGapDp) * config.pickupMargin * density + bounds.right
                } else {
                    (config.pickupTail + 1) * grid.pitch + drawArea.right
                }
                val targetPickup = if (bounds != null) 1f else 0f
                val targetBlur = if (show && effect == EffectKind.BLUR) 1f else 0f
                if (targetEdge != curPickupEdge || targetPickup != curPickupAmt || targetBlur != curBlurAmt) {
                    val now = SystemClock.uptimeMillis()
                    val t = progress(morphStart, now, config.shapeMs)
                    // Ease-out cubic: t = 0.5 gives 1 - 0.5³ = 0.875, so most of the motion
                    // happens early.
                    val morph = 1f - (1f - t) * (1f - t) * (1f - t)
                    // Rebase the start onto the point reached so far, so a re-target mid-morph
                    // continues from the visible position instead of jumping.
                    prevPickupEdge = lerp(prevPickupEdge, curPickupEdge, morph)
                    prevPickupAmt = lerp(prevPickupAmt, curPickupAmt, morph)
                    prevBlurAmt = lerp(prevBlurAmt, curBlurAmt, morph)
                    curPickupEdge = targetEdge
                    curPickupAmt = targetPickup
                    curBlurAmt = targetBlur
                    morphStart = now
                }
            }
        }
    }

    /** Per-cell fade-in: a hashed delay of up to assembleMs, then a cellFadeMs ramp. */
    fun cellNoise(elapsed: Long, slot: Int): Float {
        // These Int multiplications wrap on overflow, and the mix relies on that wrap.
        val seeded = -668265263 + slot * 374761393 + config.seed
        val mixed = ((seeded ushr 13) xor seeded) * 1274126177
        // The hash is read as an unsigned 32-bit value and divided by 2³², which gives a delay
        // fraction in 0..1.
        val delay = (((mixed xor (mixed ushr 16)).toLong() and 0xffffffffL) / 4.294967296E9).toFloat()
        return UpdateHelper.clampFloat((elapsed - delay * config.assembleMs) / config.cellFadeMs, 0f, 1f)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(refreshTask)
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // Drops any queued tick, so a tick posted at the end of this pass never stacks with an
        // older one.
        removeCallbacks(refreshTask)
        val now = SystemClock.uptimeMillis()
        val animated = ValueAnimator.areAnimatorsEnabled()
        val listenT = progress(listenStart, now, params.motionShortMs)
        val waveT = progress(waveStart, now, params.motionShortMs)
        val hintT = progress(hintStart, now, params.motionShortMs)
        val listenAlpha = if (listening) listenT else 1f - listenT
        val waveAlpha = if (dotsShown) waveT else 1f - waveT
        val hintResidual = if (disperse) hintT else 1f - hintT

        // This repeats the busy test of notifyStateChanged with listening false. When it fails
        // while hidden is still set, hidden is stale.
        if (hidden && !listening && !dotsShown && !(progress(waveStart, now, params.motionShortMs) < 1f)) {
            // Re-evaluated after the draw pass.
            post(DeferredCall(this, 0))
        }

        // Fixed-interval shift update: only whole steps that actually elapsed move the levels.
        if (listening) {
            // Only whole scrollMs steps count, and waveLast moves by exactly those, so the
            // remainder carries over. For example, 50 ms at 16 ms per step gives 3 steps and 2 ms
            // left over.
            val steps = ((now - waveLast) / config.scrollMs).toInt()
            // After a long pause at most 64 shifts run, but waveLast still advances by all the
            // steps, so the backlog is dropped.
            repeat(minOf(steps, 64)) {
                // Moves a levelFollow fraction of the remaining distance to micTarget each step.
                micSmoothed += (micTarget - micSmoothed) * config.levelFollow
                (waveLevels.font as FloatArray).let { ring -> if (ring.isNotEmpty()) {
                    // Shifts left by one and writes the newest level into the last column.
                    System.arraycopy(ring, 1, ring, 0, ring.size - 1); ring[ring.size - 1] = micSmoothed
                } }
            }
            waveLast += steps.toLong() * config.scrollMs
        }

        val listenColor = if (listenAlpha > 0f) {
            colorEvaluator.evaluate(listenAlpha, colorHint, colorListening) as Int
        } else colorHint
        // Continuous flicker clock; frozen while animators are disabled.
        val liveNow = if (animated) now - createdAt else 0L
        // Long.MAX_VALUE makes cellNoise clamp to 1, so glyphs appear at once and the release is
        // never treated as moving.
        val waveElapsed = if (animated) now - waveStart else Long.MAX_VALUE
        val glowElapsed = if (animated) now - glowStart else Long.MAX_VALUE

        // Ease-out cubic over shapeMs.
        val morph = if (animated) {
            val t = progress(morphStart, now, config.shapeMs)
            1f - (1f - t) * (1f - t) * (1f - t)
        } else 1f
        val assembleLife = config.assembleMs + config.cellFadeMs
        val pickupAmt = lerp(prevPickupAmt, curPickupAmt, morph)
        val blurAmt = lerp(prevBlurAmt, curBlurAmt, morph)
        // Blur follows the morph via the render effect (API 31+ only).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val radius = config.blurDp * blurAmt * resources.displayMetrics.density
            if (radius != lastBlurRadius) {
                lastBlurRadius = radius
                // A radius under half a pixel removes the effect instead of applying an invisible
                // blur. The cache means setRenderEffect runs only on change.
                setRenderEffect(if (radius < 0.5f) null
                    else android.graphics.RenderEffect.createBlurEffect(radius, radius, android.graphics.Shader.TileMode.CLAMP))
            }
        }
        // The plain idle grid is drawn only with no pickup and a finished morph. A blur alone also
        // uses the plain grid.
        val inMorph = !(curPickupAmt == 0f && morph >= 1f)
        if (inMorph) {
            val edge = lerp(prevPickupEdge, curPickupEdge, morph)
            val cell = lerp(config.cellDp, config.pickupCellDp, pickupAmt)
            val gap = lerp(config.gapDp, config.pickupGapDp, pickupAmt)
            val corner = lerp(config.cornerDp, config.pickupCornerDp, pickupAmt)
            val scale = scratchGrid.scale
            scratchGrid.cellWidth = cell * scale; scratchGrid.gap = gap * scale
            scratchGrid.pitch = scratchGrid.cellWidth + scratchGrid.gap
            scratchGrid.cornerRadius = corner * scale
            scratchGrid.layoutIn(drawArea)
            val pitch = scratchGrid.pitch
            val fade = config.pickupTail * pitch
            val jitterAmp = config.pickupJitter * pitch * pickupAmt  // jitter grows with the size change
            val phaseNow = liveNow
            val morphAlphaScale = lerp(1f, config.pickupAlphaScale, pickupAmt)
            // Per-row breathing: each row's edge swings with its own hashed period and phase.
            val breathMin = config.pickupPeriodMinMs
            val breathSpan = config.pickupPeriodMaxMs - breathMin
            val defSeed = config.seed
            for (row in 0 until scratchGrid.rows) {
                val shifted = edge + waveShift * pickupAmt
                val breatheAt = phaseNow / (UpdateHelper.hashNoise(row, -2, defSeed).toDouble() * breathSpan + breathMin) +
                    UpdateHelper.hashNoise(row, -3, defSeed)
                val breath = (0.5 - 0.5 * kotlin.math.cos(2.0 * Math.PI * breatheAt)).toFloat()
                val rowEdge = shifted + breath * jitterAmp
                for (col in 0 until scratchGrid.columns) {
                    // Cells left of the band start at full alpha. Halfway through the fade band
                    // gives 0.5.
                    var frame = (rowEdge - (col * pitch + scratchGrid.offsetX)) / fade
                    if (frame > 1f) frame = 1f
                    // Cell x grows with col, so once one cell falls past the edge every later
                    // column in the row does too.
                    if (frame <= 0f) break
                    // rowCount is derived from the width in onSizeChanged and serves as the row
                    // stride. The modulo keeps slot inside the cellCount entries scratchNoise was
                    // reseeded with.
                    val slot = (row * rowCount + col) % cellCount
                    val phase = scratchNoise.brightness(phaseNow, slot)
                    val alpha = config.idleAlphaMin + (config.idleAlphaMax - config.idleAlphaMin) * phase
                    scratchGrid.draw(canvas, row, col, listenColor, alpha * morphAlphaScale * frame)
                }
            }
        } else {
            for (row in 0 until grid.rows) {
                for (col in 0 until grid.columns) {
                    val slot = row * grid.columns + col
                    val phase = noise.brightness(liveNow, slot)
                    val alpha = config.idleAlphaMin + (config.idleAlphaMax - config.idleAlphaMin) * phase
                    grid.draw(canvas, row, col, listenColor, alpha)
                }
            }
        }

        // Glyph overlays fade out while the cover, the listening wave or the fades are up.
        val assemblyAlpha = (1f - listenAlpha) * ((1f - waveAlpha) * (1f - maxOf(pickupAmt, blurAmt))) * (1f - hintResidual)
        if (listenAlpha > 0f || waveAlpha > 0f || assemblyAlpha > 0f) {
            for (row in 0 until grid.rows) {
                for (col in 0 until grid.columns) {
                    val slot = row * grid.columns + col
                    if (listenAlpha > 0f) {
                        // waveLevels has one entry per column (set in onSizeChanged), so col
                        // indexes it directly.
                        val thresholdRow = UpdateHelper.roundToInt((waveLevels.font as FloatArray)[col] * grid.rows)
                        if (row < thresholdRow) {
                            // row < thresholdRow implies thresholdRow > 0. With thresholdRow 4,
                            // row 0 gets the full alpha and row 3 gets a quarter.
                            val alpha = config.listeningAlphaMax * (thresholdRow - row) / thresholdRow.toFloat() * listenAlpha
                            grid.draw(canvas, row, col, colorListening, alpha)
                        }
                    }
                    // glowHeights is empty when glowText is null, and this size check skips it.
                    if (assemblyAlpha > 0f && glowHeights.size > slot) {
                        val glyphAlpha = glowHeights[slot]
                        if (glyphAlpha > 0f) {
                            val alpha = config.residentAlpha * glyphAlpha * cellNoise(glowElapsed, slot)
                            grid.draw(canvas, row, col, colorListening, alpha * assemblyAlpha)
                        }
                    }
                    val handoff = heights[slot]
                    if (handoff > 0f) {
                        // While dots are shown each cell fades in after its hashed delay.
                        // Otherwise all cells fade out together with waveAlpha.
                        val alpha = config.hintAlpha * handoff * (if (dotsShown) cellNoise(waveElapsed, slot) else waveAlpha)
                        grid.draw(canvas, row, col, colorListening, alpha)
                    }
                }
            }
        }

        // Faster ticks while something moves; idle ticks only while animators run.
        val movingListen = listening || listenT < 1f
        val movingHint = waveT < 1f
        val movingHintT = hintT < 1f
        val movingMorphT = morph < 1f
        val movingRelease = dotsShown && waveElapsed < assembleLife
        val movingReleaseTail = glowText != null && glowElapsed < assembleLife
        val moving = movingListen || movingHint || movingHintT || movingMorphT || movingRelease || movingReleaseTail
        // With animators off and nothing moving, no tick is scheduled and the next frame comes
        // only from invalidate.
        if (!animated && !moving) return
        postDelayed(refreshTask, when {
            movingMorphT -> config.shapeFrameMs
            moving -> config.scrollMs
            else -> config.frameMs
        })
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        grid.layoutIn(RectF(0f, 0f, w.toFloat(), h.toFloat()))
        // Live frame = grid coverage without the trailing gap.
        drawArea.set(
            grid.offsetX, grid.offsetY,
            grid.offsetX + grid.columns * grid.pitch - grid.gap,
            grid.offsetY + grid.rows * grid.pitch - grid.gap
        )
        noise.reseed(grid.columns * grid.rows)
        // A fresh ring per column drops earlier levels whenever the size changes.
        waveLevels.font = FloatArray(grid.columns)
        heights = heightText?.let { heightMap.layoutWord(grid.columns, grid.rows, it) }
            ?: FloatArray(grid.columns * grid.rows)
        glowHeights = glowText?.let { heightMap.layoutWord(grid.columns, grid.rows, it) }
            ?: FloatArray(0)

        // Effect rects enumerate a finer grid (pickupCell geometry) over the same panel.
        val cell = config.pickupCellDp + config.pickupGapDp
        // For example, a width of 1080 px and a pickup pitch of 30 px give 37, and a height of 600
        // px makes cellCount 37 × 21 = 777.
        rowCount = (w / (cell * density)).toInt() + 1
        cellCount = rowCount * ((h / (cell * density)).toInt() + 1)
        scratchNoise.reseed(cellCount)
        curPickupEdge = drawArea.right + (config.pickupTail + 1) * grid.pitch
        prevPickupEdge = curPickupEdge
        curPickupAmt = 0f; prevPickupAmt = 0f
        curBlurAmt = 0f; prevBlurAmt = 0f
        // refreshEffect(instant = false) only acts when show differs from coverActive, so clearing
        // it forces the targets to be recomputed.
        coverActive = false  // new geometry: force the effect re-choice
        refreshEffect(instant = false)
        // Snap prev to the first targets so a new size starts at rest instead of animating from
        // the reset values.
        prevPickupEdge = curPickupEdge; prevPickupAmt = curPickupAmt; prevBlurAmt = curBlurAmt
    }

    companion object {
        /** Linear progress of [now] through [duration] from [start], clamped to 0..1. */
        fun progress(start: Long, now: Long, duration: Long): Float =
            UpdateHelper.clampFloat((now - start).toFloat() / duration, 0f, 1f)

        fun lerp(from: Float, to: Float, t: Float): Float = (to - from) * t + from
    }
}
