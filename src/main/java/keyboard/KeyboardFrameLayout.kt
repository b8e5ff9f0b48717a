/*
 * Hosts either a keyboard view or a scaled input panel, and the constructor that runs fixes mode,
 * which picks the measure and layout path. In mode 0 the keyboard's own height sets the frame
 * height, and every other child is stretched to fill it. In mode 1 the panel content is scaled by
 * the panel's scale, and the frame reports the scaled size.
 */
package keyboard

import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ime.ImePanelLayout
import cn.mivirix.ime.MiviRixImeService
import kotlin.math.roundToInt

class KeyboardFrameLayout : FrameLayout {
    val target: FrameLayout

    /** 0：包住键盘视图；1：按比例缩放显示面板。 */
    val mode: Int

    constructor(layout: ImePanelLayout, context: MiviRixImeService) : super(context) {
        target = layout
        mode = 1
        addView(layout.contentView)
    }

    constructor(context: ContextWrapper, keyboardView: KeyboardView) : super(context) {
        target = keyboardView
        mode = 0
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        when (mode) {
            1 -> {
                val panel = target as ImePanelLayout
                panel.contentView.layout(0, 0, panel.contentView.measuredWidth, panel.contentView.measuredHeight)
            }
            else -> super.onLayout(changed, left, top, right, bottom)
        }
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        when (mode) {
            0 -> {
                val width = View.MeasureSpec.getSize(widthMeasureSpec)
                val keyboardView = target as KeyboardView
                // Exact width with unspecified height lets the keyboard choose its own height,
                // which then sizes the whole frame.
                keyboardView.keyboard.measure(
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                val height = keyboardView.keyboard.measuredHeight
                for (index in 0 until childCount) {
                    val child = getChildAt(index)
                    // Every child must carry margin layout params, or this cast throws.
                    val margins = child.layoutParams as ViewGroup.MarginLayoutParams
                    if (child != keyboardView.keyboard) {
                        child.measure(
                            View.MeasureSpec.makeMeasureSpec(width - margins.leftMargin - margins.rightMargin, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(height - margins.topMargin - margins.bottomMargin, View.MeasureSpec.EXACTLY)
                        )
                    }
                }
                setMeasuredDimension(width, height)
            }
            else -> {
                val panel = target as ImePanelLayout
                // A pivot at the top-left corner keeps the scaled content anchored at the frame
                // origin rather than scaling toward its centre.
                panel.contentView.pivotX = 0f
                panel.contentView.pivotY = 0f
                panel.contentView.scaleX = panel.scale
                panel.contentView.scaleY = panel.scale
                // Example: panelWidth 1080 with scale 0.9 reports a width of 972. onLayout still
                // places the content at its unscaled size, and the scale transform draws it inside
                // this box.
                setMeasuredDimension(
                    (panel.panelWidth * panel.scale).roundToInt(),
                    (panel.contentView.measuredHeight * panel.scale).roundToInt()
                )
            }
        }
    }
}
