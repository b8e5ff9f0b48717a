/*
 * Turns a key press into keyboard actions, with one class covering many keys through the int kind
 * chosen at construction. onPress and onRelease each switch on kind and pass what they produce to
 * the emit callback. They read the press's arguments, label, key id and touch data and, for Shift,
 * the keyboard state, but keep no state of their own. When a required press argument is missing,
 * onPress throws IllegalArgumentException instead of emitting.
 */
package app.input;

import kotlin.text.StringsKt;

/**
 * 按 kind 分发的按键回调：onRelease 与 onPress 各自按 kind 发出对应动作。
 */
public final class ActionHandler {
    /**
     * Selects the branch in both methods, and the same number can mean different things in each:
     * kind 6 opens a popup on release but emits nothing on press, and kind 0 emits ClearAction on
     * press but delegates on release.
     */
    public final int kind;

    public ActionHandler(int kind) {
        this.kind = kind;
    }

    /**
     * Kinds 0, 2–5 and 7–13 delegate to UpdateHelper.acceptPress, which does nothing. Kind 1
     * emits Unchanged and kind 6 opens a popup. Any other value emits NoOpAction. Kind 1, kind 6 and the default do not
     * null-check press.
     */
    public void onRelease(app.action.KeyPress press, app.action.KeyboardState state, C.l_2 emit) {
        switch (kind) {
            case 0:
                // press, state and emit are passed through unchecked in the delegating branches;
                // any null handling is up to acceptPress.
                app.io.UpdateHelper.acceptPress(press, state, emit);
                break;
            case 1:
                {
                    // This branch never reads press, so press is not checked here.
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "state");
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(emit, "emit");
                    emit.invoke(app.action.Unchanged.INSTANCE);
                    break;
                }
            case 2:
                app.io.UpdateHelper.acceptPress(press, state, emit);
                break;
            case 3:
                app.io.UpdateHelper.acceptPress(press, state, emit);
                break;
            case 4:
                app.io.UpdateHelper.acceptPress(press, state, emit);
                break;
            case 5:
                app.io.UpdateHelper.acceptPress(press, state, emit);
                break;
            case 6:
                {
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "state");
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(emit, "emit");
                    // press.args must be non-null. A chars value that is missing or is not a List
                    // becomes an empty list. The cast does not check the list's elements, so a
                    // list holding non-strings gets through here and fails only where an element
                    // is read as a String.
                    Object raw = press.args.get("chars");
                    java.util.List<String> chars = raw instanceof java.util.List ? (java.util.List<String>) raw : null;
                    java.util.List<String> options = chars != null ? chars : kotlin.collections.CollectionsKt.emptyList();
                    // When chars is empty, nothing is emitted on release, so the key stays silent.
                    if (!options.isEmpty()) {
                        // The popup gets the key's id and the options in their stored order; for
                        // example, chars ["a", "á", "à"] opens a popup with three options.
                        emit.invoke(new app.action.OpenPopup(press.keyId, options));
                    }
                    break;
                }
            case 7:
                app.io.UpdateHelper.acceptPress(press, state, emit);
                break;
            case 8:
                app.io.UpdateHelper.acceptPress(press, state, emit);
                break;
            case 9:
                app.io.UpdateHelper.acceptPress(press, state, emit);
                break;
            case 10:
                app.io.UpdateHelper.acceptPress(press, state, emit);
                break;
            case 11:
                app.io.UpdateHelper.acceptPress(press, state, emit);
                break;
            case 12:
                app.io.UpdateHelper.acceptPress(press, state, emit);
                break;
            case 13:
                app.io.UpdateHelper.acceptPress(press, state, emit);
                break;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "state");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(emit, "emit");
                emit.invoke(app.action.NoOpAction.INSTANCE);
                break;
        }
    }

    /**
     * Every branch checks press, state and emit for null first and then emits at most one action.
     * Kind 6 and the default emit nothing.
     */
    public void onPress(app.action.KeyPress press, app.action.KeyboardState state, C.l_2 emit) {
        switch (kind) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(press, "press");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "state");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(emit, "emit");
                emit.invoke(app.action.ClearAction.INSTANCE);
                break;
            case 1:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(press, "press");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "state");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(emit, "emit");
                emit.invoke(app.action.Unchanged.INSTANCE);
                break;
            case 2:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(press, "press");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "state");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(emit, "emit");
                emit.invoke(app.action.ResetAction.INSTANCE);
                break;
            case 3:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(press, "press");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "state");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(emit, "emit");
                { String arg = press.getArg("text"); String text = arg != null ? arg : press.label; emit.invoke(new app.action.InputAlt(text)); }
                break;
            case 4:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(press, "press");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "state");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(emit, "emit");
                { String arg = press.getArg("text"); String text = arg != null ? arg : press.label; emit.invoke(new app.action.Input(text, press.touch)); }
                break;
            case 5:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(press, "press");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "state");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(emit, "emit");
                String panel = press.getArg("panel");
                // getArg gives null when panel is absent, and that case throws before emitting, so
                // an OpenPanel is only ever built with a non-null name.
                if (panel == null) throw new IllegalArgumentException("openPanel 缺少 panel 参数");
                emit.invoke(new app.action.OpenPanel(panel));
                break;
            case 6:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(press, "press");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "state");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(emit, "emit");
                // Emits nothing on press; this key acts in onRelease by opening its popup.
                break;
            case 7:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(press, "press");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "state");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(emit, "emit");
                emit.invoke(app.action.PopupAction.INSTANCE);
                break;
            case 8:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(press, "press");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "state");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(emit, "emit");
                // When UpdateHelper.isZhWithText(state) is true, Shift emits ShiftTapEvent instead
                // of a SetShift, and state.shift is not read.
                if (app.io.UpdateHelper.isZhWithText(state)) {
                    emit.invoke(app.action.ShiftTapEvent.INSTANCE);
                } else {
                    // OFF 切到 ONCE，其余状态回到 OFF
                    app.action.LockState next = state.shift == app.action.LockState.OFF
                        ? app.action.LockState.ONCE : app.action.LockState.OFF;
                    // Any state other than OFF, including a locked one, goes straight to OFF, so
                    // tapping repeatedly alternates between OFF and ONCE.
                    emit.invoke(new app.action.SetShift(next));
                }
                break;
            case 9:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(press, "press");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "state");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(emit, "emit");
                emit.invoke(app.action.ActionObject.INSTANCE);
                break;
            case 10:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(press, "press");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "state");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(emit, "emit");
                emit.invoke(app.action.SwitchLanguage.INSTANCE);
                break;
            case 11:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(press, "press");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "state");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(emit, "emit");
                String slot = press.getArg("slot");
                // A missing slot argument throws before emitting, so SwitchSlot is only built here
                // with a non-null name.
                if (slot == null) throw new IllegalArgumentException("switchSlot 缺少 slot 参数");
                emit.invoke(new app.action.SwitchSlot(slot));
                break;
            case 12:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(press, "press");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "state");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(emit, "emit");
                String digit = press.getArg("digit");
                // A missing digit throws here. StringsKt.single then throws on an empty string and
                // on one longer than one character, such as "12", so only one-character digit
                // values reach T9Key.
                if (digit == null) throw new IllegalArgumentException("t9Key 缺少 digit 参数");
                // The digit string is reduced to one char by StringsKt.single before
                // building T9Key.
                emit.invoke(new app.action.T9Key(StringsKt.single(digit), press.touch));
                break;
            case 13:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(press, "press");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "state");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(emit, "emit");
                // Unlike kind 8, this always emits ShiftTapEvent, whatever the state.
                emit.invoke(app.action.ShiftTapEvent.INSTANCE);
                break;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(press, "press");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "state");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(emit, "emit");
                // The default emits nothing on press, whereas the default in onRelease emits
                // NoOpAction.
                break;
        }
    }
}
