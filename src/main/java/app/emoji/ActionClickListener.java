/*
 * Handles taps on the translate panel's buttons. The id fixed at construction decides what is
 * passed to owner.emitter.b. Ids 0 and 1 pass ShowKeyboardAction. Id 2 passes a Speak for
 * owner.translation in owner.resultLanguage. Any other id passes a ReplaceAll of the translation
 * and then ShowKeyboardAction.
 */
package app.emoji;

import android.view.View;

import app.action.ReplaceAll;
import app.action.ShowKeyboardAction;
import app.action.Speak;
import keyboard.EditorEventHandler;

/**
 * 翻译面板按钮的点击监听：按 id 分派要执行的动作。
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int id;
    public final TranslatePanel owner;

    public ActionClickListener(TranslatePanel owner, int id) {
        this.id = id;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (id) {
            case 0: { // 返回键盘
                owner.emitter.b(ShowKeyboardAction.INSTANCE);
                break;
            }

            case 1: { // 收起
                owner.emitter.b(ShowKeyboardAction.INSTANCE);
                break;
            }

            case 2: { // 朗读译文
                String translation = owner.translation;
                // While owner.translation is null, the speak button does nothing.
                if (translation != null) {
                    Speak action = new Speak(translation, owner.resultLanguage);
                    owner.emitter.b(action);
                }
                break;
            }

            default: { // 插入译文
                String translation = owner.translation;
                // The insert button also does nothing without a translation, so the panel does not
                // return to the keyboard either.
                if (translation != null) {
                    ReplaceAll action = new ReplaceAll(translation, null);
                    EditorEventHandler emitter = owner.emitter;
                    emitter.b(action);
                    emitter.b(ShowKeyboardAction.INSTANCE);
                }
                break;
            }
        }
    }
}
