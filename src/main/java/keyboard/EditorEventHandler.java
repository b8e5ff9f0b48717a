/*
 * Single-argument callback whose mode selects one of several editor hooks, all acting on one
 * KeyboardView and mostly on its InputController. The hooks pass text to phraseSaver and open the
 * translate panel, forward actions, read a candidate, label a candidate's status, store a session
 * id, mark the candidate bar covered, route keyboard touches to the candidate bar, and post a
 * state update. The touch mode keeps one offset per gesture in the candidate bar's
 * candidateTextCache, keyed by the event's down time.
 */
package keyboard;

import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import app.action.Action;
import app.action.KeyboardState;
import app.action.OpenPanel;

import app.bridge.ShellTask;

import app.emoji.CandidateBarView;
import app.emoji.ViewUtils;

import kotlin.Unit;
import kotlin.Triple;

import java.util.HashMap;

public final class EditorEventHandler implements C.l_2 {
    public final int mode;
    public final KeyboardView editor;

    public EditorEventHandler(KeyboardView editor, int mode) {
        this.mode = mode;
        this.editor = editor;
    }

    @Override
    public final Object invoke(Object arg0) {
        switch (mode) {
            case 0: {
                String user = (String) arg0;
                Intrinsics.checkNotNullParameter(user, "text");
                KeyboardView editor = this.editor;
                // phraseSaver runs before the panel-opening action is sent.
                editor.phraseSaver.invoke(user);
                OpenPanel target = new OpenPanel("translate");
                editor.onAction.invoke(target);
                return Unit.INSTANCE;
            }
            case 1: {
                Action action = (Action) arg0;
                Intrinsics.checkNotNullParameter(action, "it");
                InputController inputController = editor.controller;
                inputController.handleAction(action);
                return Unit.INSTANCE;
            }
            case 2: {
                int index = (Integer) arg0;
                InputController inputController2 = editor.controller;
                return inputController2.getCandidate(index);
            }
            case 3: {
                KeyboardView keyboardView = this.editor;
                int index2 = (Integer) arg0;
                InputController inputController3 = keyboardView.controller;
                // A label is possible only when the controller is active, enabled, started,
                // unrestricted and showing candidates, and the index is inside the candidate list.
                if (inputController3.active && inputController3.enabled && inputController3.started && !inputController3.state.restricted && inputController3.showsCandidates() && index2 >= 0 && index2 < inputController3.state.candidates.size()) {
                    FileCache sessionData = inputController3.session;
                    Triple wordKey = inputController3.makeKey(index2);
                    if (!inputController3.lruCache.containsKey(wordKey) && sessionData.lruCache.containsKey(wordKey) && sessionData.lruCache.get(wordKey) == null && inputController3.isWordCandidate(wordKey)) {
                        // These checks run in order and the first match wins; if none matches,
                        // null is returned, as for every other candidate.
                        if (inputController3.service.accepts((String) wordKey.getFirst(), (String) wordKey.getSecond())) {
                            return "未下载";
                        }
                        if (!inputController3.visible) {
                            return "请登录";
                        }
                        if (inputController3.service.isLoaded()) {
                            return "无额度";
                        }
                        if (inputController3.service.isReady()) {
                            return "离线";
                        }
                    }
                }
                return null;
            }
            case 4: {
                int value = (Integer) arg0;
                InputController inputController4 = editor.controller;
                inputController4.sessionId = value;
                return Unit.INSTANCE;
            }
            case 5: {
                boolean landscape = (Boolean) arg0;
                editor.candidateBar.setCovered(landscape);
                return Unit.INSTANCE;
            }
            case 6: {
                MotionEvent event = (MotionEvent) arg0;
                Intrinsics.checkNotNullParameter(event, "it");
                KeyboardView view = editor;
                CandidateBarView candidateBar = view.candidateBar;
                View from = view.getKeyboard();
                Intrinsics.checkNotNullParameter(from, "from");
                int[] myWindowOffset = new int[2];
                int[] fromOffset = new int[2];
                candidateBar.getLocationInWindow(myWindowOffset);
                from.getLocationInWindow(fromOffset);
                boolean handled = true;
                // Distance from the candidate bar's top to the keyboard's top in window
                // coordinates, used to move events into the bar's frame.
                float yOffset = fromOffset[1] - myWindowOffset[1];
                int actionMasked = event.getActionMasked();
                HashMap offsets = candidateBar.candidateTextCache;
                // A gesture can be claimed only on ACTION_DOWN; it is refused when the bar is
                // covered or not shown, or when neither scroll view is VISIBLE.
                if (actionMasked == 0) {
                    if (candidateBar.covered || !candidateBar.isShown() || candidateBar.candidateScroll.getVisibility() != 0 && candidateBar.translationScroll.getVisibility() != 0) {
                        return false;
                    }
                    // Only take over touches that start close below the candidate bar
                    if (fromOffset[1] - (candidateBar.getHeight() + myWindowOffset[1]) > ViewUtils.dpFloatToPx(candidateBar, 2.0f)) {
                        return false;
                    }
                    // The stored extra offset is 0 for touches already inside the bar; otherwise
                    // it pulls the point up onto the bar's last row. For example, with bar height
                    // 40, yOffset 42 and y 10, the point is at 52, 39 - 52 = -13, and the event
                    // lands at y 39.
                    offsets.put(event.getDownTime(), Math.min(0.0f, candidateBar.getHeight() - 1.0f - (event.getY() + yOffset)));
                }
                // Later events of a claimed gesture find their offset by down time; events of
                // unclaimed gestures get null and are reported as unhandled.
                Float extraOffset = (Float) offsets.get(event.getDownTime());
                if (extraOffset != null) {
                    float f = extraOffset;
                    // offsetLocation changes the caller's MotionEvent in place.
                    event.offsetLocation(fromOffset[0] - myWindowOffset[0], yOffset + f);
                    // touchDisabled is raised only for this dispatch and is reset in finally, even
                    // if dispatch throws.
                    candidateBar.touchDisabled = true;
                    try {
                        candidateBar.dispatchTouchEvent(event);
                    } finally {
                        candidateBar.touchDisabled = false;
                    }
                    int action = event.getActionMasked();
                    // ACTION_UP or ACTION_CANCEL ends the gesture and removes its entry, so the
                    // map does not keep finished gestures.
                    if (action == 1 || action == 3) {
                        offsets.remove(Long.valueOf(event.getDownTime()));
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
            default: {
                KeyboardState it = (KeyboardState) arg0;
                Intrinsics.checkNotNullParameter(it, "it");
                View view = editor;
                // The state is wrapped in a ShellTask with code 5 and posted to the view's queue
                // instead of being handled during this call.
                view.post(new ShellTask(view, it, 5));
                return Unit.INSTANCE;
            }
        }
    }
}
