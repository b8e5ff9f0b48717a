/*
 * Runs deferred work for one pointer on a KeyboardView, or for the input method service, with the
 * branch chosen by kind. Each pointer branch looks the pointer up in activePointers by keyCode and
 * stops if it is gone or released. This turns a task that was queued before the finger lifted into
 * a no-op. The repeat branch posts a new task under the pointer's token, so repeats chain until
 * release. The long-press branch builds popup characters and hands a KeyPress to the action
 * handler. The last branch applies session state to the service.
 */
package actions

import android.os.SystemClock
import android.view.KeyEvent
import app.action.ClearAction
import app.action.KeyPress
import app.action.LockState
import app.action.MovePopup
import app.dict.WordListKt
import app.ime.AppServices
import app.ime.GestureGuideUpdate
import app.io.UpdateHelper
import cn.mivirix.ime.MiviRixImeService
import java.util.Locale

/** 포인터에 대한 지연 작업. [kind] 0=길게 누름 반복, 1=포인터 잠금, 2=길게 누름 동작 실행, 그 외=로그인 상태 반영. */
class KeyTask(val target: KeyEvent.Callback, val keyCode: Int, val kind: Int) : Runnable {
  override fun run() {
    when (kind) {
      0 -> {
        val view = target as KeyboardView
        val pointer = view.activePointers[keyCode] ?: return
        // A released pointer ends the repeat chain, because the next run is never posted.
        if (pointer.released) return
        val key = view.placements[pointer.pointerId].key
        val behavior = key.tap?.behavior
        val behaviorDef = view.getActionHandler(behavior)
        if (behaviorDef != null) {
          val keyPress = view.createKeyEvent(pointer.pointerId, null, false)
          val state = view.inputState
          val dispatcher = view.eventDispatcher
          when (behaviorDef.kind) {
            // A handler of kind 0 dispatches ClearAction in place of the press; every other kind
            // goes through UpdateHelper.skipPress.
            0 -> dispatcher.invoke(ClearAction.INSTANCE)
            else -> UpdateHelper.skipPress(keyPress, state, dispatcher)
          }
        }
        // Each repeat grows both column and row of cellSize by one.
        pointer.cellSize?.let { it.column++; it.row++ }
        pointer.repeatCount++
        // 다음 반복을 예약한다
        val next = view.params.repeatDelayMs(pointer.repeatCount)
        // Posting under pointerToken(keyCode) lets the pending repeat be removed by that token
        // through Handler.
        view.handler.postAtTime(KeyTask(view, keyCode, 0), view.pointerToken(keyCode), SystemClock.uptimeMillis() + next)
      }
      1 -> {
        val view = target as KeyboardView
        val pointer = view.activePointers[keyCode] ?: return
        // The locked check means a second lock task for the same pointer does nothing.
        if (pointer.released || pointer.locked) return
        pointer.locked = true
        // Drag offsets restart at zero, so later movement is measured from the lock point.
        pointer.dragX = 0f; pointer.dragY = 0f
        view.feedback.invoke()
        view.onGesture.invoke("03")
      }
      2 -> {
        val view = target as KeyboardView
        val pointer = view.activePointers[keyCode] ?: return
        if (pointer.released) return
        val pointerId = pointer.pointerId
        val key = view.placements[pointerId].key
        val action = view.resolveLongPressAction(key, view.subRowIndex(pointerId, pointer.downY)) ?: return
        val behavior = action.behavior
        val definition = view.getActionHandler(behavior) ?: return
        // The pointer is marked sticky and its preview is cleared before any dispatch happens.
        pointer.sticky = true
        view.clearPreview(keyCode)

        val args = action.args.toMutableMap()
        val letter = WordListKt.isLetterInput(key)
        val isPopup = behavior == "popup"
        val keyId = key.id
        if (isPopup) {
          if (letter) {
            val rawChars = key.popupChars(view.inputState.language, view.inputState.shift)
            val label = key.label
            args["chars"] = if (label != null) {
              // 글자 키는 라벨을 반대 대소문자로 두 번째 자리에 넣는다
              val shown = if (view.inputState.shift == LockState.OFF) label.uppercase(Locale.ROOT) else label.lowercase(Locale.ROOT)
              // Index 0 of rawChars is dropped. With rawChars [p0,p1,p2,p3], label "e" and shift
              // OFF, "en" gives [p1,"E",p2,p3] and other languages give [p1,"E"].
              listOfNotNull(rawChars.getOrNull(1), shown) + (if (view.inputState.language == "en") rawChars.drop(2) else emptyList())
            } else {
              rawChars
            }
          } else {
            args["chars"] = key.popupChars(view.inputState.language, view.inputState.shift)
          }
          pointer.canceled = true
          val chars = args["chars"] as List<*>
          // One swipe zone is made per popup character.
          view.swipeZones = view.candidateRects(keyId, chars.size)
        }
        if (behavior == "voice") {
          // Voice marks the pointer handled and skips the feedback call.
          pointer.handled = true
        } else {
          view.feedback.invoke()
        }

        val keyPress = KeyPress(keyId, view.createKeyEvent(pointerId, null, false).label, args, null)
        val state = view.inputState
        val dispatcher = view.eventDispatcher
        // openPanel and switchSlot run onPress; all other behaviors run onRelease while the finger
        // is still down.
        if (behavior == "openPanel" || behavior == "switchSlot") definition.onPress(keyPress, state, dispatcher)
        else definition.onRelease(keyPress, state, dispatcher)
        // Only letter popups send MovePopup(-1), because canceled is set only in the popup branch.
        if (letter && pointer.canceled) {
          dispatcher.invoke(MovePopup(-1))
        }

        val code = KeyboardView.actionCode(action)
        // When actionCode returns null, no gesture code is reported.
        if (code != null) view.onGesture.invoke(code)
      }
      else -> {
        val service = target as MiviRixImeService
        val isLoggedIn = AppServices.INSTANCE.getSession(service).hasToken()
        // The controller is shown only when the session holds a token.
        service.controller.visible = isLoggedIn
        service.keyboardView?.post(GestureGuideUpdate(keyCode, service, isLoggedIn))
      }
    }
  }
}
