/*
 * Runnable that KeyboardAccessibilityProvider posts when a voice-behavior swipe fires, after it
 * has flipped the view's hintText. The enabled flag carries whether voice input for this key was
 * already open. If it was, the task ends voice input; if not, it sends the key's request to the
 * handler.
 */
package actions;

import app.action.KeyPress;
import app.action.VoiceEndEvent;
import app.input.ActionHandler;
import app.keyboard.spec.KeyBinding;
import app.keyboard.spec.KeySpec;

public final class VoiceToggleTask implements Runnable {
    public final boolean enabled;
    public final KeyboardView keyboard;
    public final ActionHandler handler;
    public final KeySpec key;
    public final KeyBinding action;

    public VoiceToggleTask(boolean enabled, KeyboardView keyboardView, ActionHandler actionHandler, KeySpec keySpec, KeyBinding keyBinding) {
        this.enabled = enabled;
        this.keyboard = keyboardView;
        this.handler = actionHandler;
        this.key = keySpec;
        this.action = keyBinding;
    }

    @Override
    public final void run() {
        boolean voiceActive = enabled;
        KeyboardView keyboardView = keyboard;
        if (voiceActive) {
            // Ending voice input only dispatches the end event, and the handler is never called.
            keyboardView.eventDispatcher.invoke(VoiceEndEvent.INSTANCE);
            return;
        }
        KeySpec keySpec = key;
        // The request carries the key id, an empty label and the binding's args, and it is
        // delivered through onRelease rather than onPress.
        KeyPress request = new KeyPress(keySpec.id, "", action.args, null);
        handler.onRelease(request, keyboardView.inputState, keyboardView.eventDispatcher);
    }
}
