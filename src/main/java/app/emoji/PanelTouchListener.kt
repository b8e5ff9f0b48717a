/*
 * Does nothing and returns false when no popupLayout exists. Otherwise getTouchedIndex maps the
 * finger to a child index, which picks the highlighted child while moving and the committed text
 * on release.
 */
package app.emoji

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.action.Commit

/**
 * Touch handling for the emoji variant popup: highlights the variant under the finger while
 * moving, commits it on release and closes the popup on cancel or on a touch elsewhere.
 */
class PanelTouchListener(val emojiPickerView: EmojiPickerView) : View.OnTouchListener {
  override fun onTouch(view: View, event: MotionEvent): Boolean {
    val popupLayout = emojiPickerView.popupLayout ?: return false
    if (view == emojiPickerView.popupLabel) {
      when (event.actionMasked) {
        MotionEvent.ACTION_MOVE -> {
          // Without colors, the move is consumed but nothing is highlighted.
          val colors = emojiPickerView.colors ?: return true
          val idx = emojiPickerView.getTouchedIndex(popupLayout, view, event)
          for (i in 0 until popupLayout.childCount) {
            val child = popupLayout.getChildAt(i)
            if (i == idx) {
              // Only the child under the finger gets the pressed background with an 8dp radius.
              // Clearing the others keeps one highlight, and an index of -1 clears them all.
              child.background = ViewUtils.createRoundedBackground(colors.colorOf("keyPressedBackground"), ViewUtils.dpFloatToPx(emojiPickerView, 8f), 0, 0)
            } else {
              child.background = null
            }
          }
        }
        MotionEvent.ACTION_UP -> {
          view.isPressed = false
          val idx = emojiPickerView.getTouchedIndex(popupLayout, view, event)
          // A negative index means the release landed outside every variant, so the popup stays
          // open.
          if (idx >= 0) {
            val es = (popupLayout.getChildAt(idx) as TextView).text.toString()
            emojiPickerView.variantsProvider.c(emojiPickerView.searchQuery, es)
            emojiPickerView.flagSource.a()
            emojiPickerView.variantStore.b(Commit(es))
            emojiPickerView.searchIndex.b(es)
            emojiPickerView.clearPopup()
          }
        }
        MotionEvent.ACTION_CANCEL -> {
          view.isPressed = false
          emojiPickerView.clearPopup()
        }
        else -> return true
      }
    } else if (event.actionMasked == MotionEvent.ACTION_DOWN) {
      emojiPickerView.clearPopup()
    }
    // Every event is consumed whenever a popup exists.
    return true
  }
}
