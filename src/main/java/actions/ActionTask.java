/*
 * Runs a key's bound action as a Runnable that KeyboardAccessibilityProvider posts to the
 * keyboard's handler, so the action executes after performAction returns. The constructor's
 * argument order fixes the mode: the binding-first form is posted for long clicks and the
 * handler-first form for the custom swipe action. When run, it builds a KeyPress from the key id,
 * a label and the binding's args, then passes it to the handler along with the keyboard's input
 * state and event dispatcher.
 */
package actions;

import app.action.KeyPress;
import app.action.KeyboardState;
import app.input.ActionHandler;
import app.keyboard.spec.KeyBinding;
import app.keyboard.spec.KeySpec;

import kotlin.jvm.internal.Intrinsics;

public final class ActionTask implements Runnable {
    /**
     * Set to 0 by the binding-first constructor and 1 by the handler-first one; run sends 0 to the
     * long-press path and any other value to the swipe path.
     */
    public final int mode;
    public final ActionHandler handler;
    public final KeySpec key;
    public final KeyBinding action;
    public final KeyboardView keyboard;

    public ActionTask(KeyBinding keyBinding, ActionHandler actionHandler, KeySpec keySpec, KeyboardView keyboardView) {
        this.mode = 0;
        this.action = keyBinding;
        this.handler = actionHandler;
        this.key = keySpec;
        this.keyboard = keyboardView;
    }

    public ActionTask(ActionHandler actionHandler, KeySpec keySpec, KeyBinding keyBinding, KeyboardView keyboardView) {
        this.mode = 1;
        this.handler = actionHandler;
        this.key = keySpec;
        this.action = keyBinding;
        this.keyboard = keyboardView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                KeySpec keySpec = this.key;
                KeyboardView keyboardView = this.keyboard;
                String keyLabel = keyboardView.keyLabel(keySpec);
                KeyBinding keyBinding = this.action;
                // The long-press path labels the request with the keyboard's label for this key,
                // while the swipe path uses an empty label.
                KeyPress request = new KeyPress(keySpec.id, keyLabel, keyBinding.args, null);
                KeyboardState inputState = keyboardView.inputState;
                // The Kotlin intrinsic throws a NullPointerException here if the state is null,
                // before any handler method is called.
                Intrinsics.checkNotNullParameter(inputState, "state");
                C.l_2 eventDispatcher = keyboardView.eventDispatcher;
                Intrinsics.checkNotNullParameter(eventDispatcher, "emit");
                String behavior = keyBinding.behavior;
                boolean openPanel = behavior.equals("openPanel");
                ActionHandler actionHandler = this.handler;
                // Only the "openPanel" and "switchSlot" behaviors go to onPress; every other
                // long-press behavior is delivered through onRelease.
                if (openPanel || behavior.equals("switchSlot")) {
                    actionHandler.onPress(request, inputState, eventDispatcher);
                    return;
                } else {
                    actionHandler.onRelease(request, inputState, eventDispatcher);
                    return;
                }
            default:
                KeySpec pressedKey = this.key;
                KeyBinding binding = this.action;
                // A swipe always reaches onPress, whatever the binding's behavior.
                KeyPress pressRequest = new KeyPress(pressedKey.id, "", binding.args, null);
                KeyboardView view = this.keyboard;
                this.handler.onPress(pressRequest, view.inputState, view.eventDispatcher);
                return;
        }
    }
}
