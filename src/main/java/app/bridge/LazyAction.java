/*
 * Deferred actions whose fields change meaning with kind. Kind 0 runs a bridge method and stores
 * its result in the holder that CompletionHandler later reads. Any other kind retries a keyboard
 * translation by starting a new kind 1 BridgeCallTask on translateExecutor.
 */
package app.bridge;

import android.view.KeyEvent;

import kotlin.Unit;
import keyboard.KeyboardView;
import kotlin.jvm.internal.Ref;

import cn.mivirix.app.ShellActivity;
import cn.mivirix.ime.MiviRixImeService;

import app.emoji.TranslatePanel;

import org.json.JSONObject;

/** Deferred actions, selected by kind. */
public final class LazyAction implements C.a_2 {
    public final int kind;
    public final Object extra;
    public final KeyEvent.Callback target;
    public final String method;
    public final Object args;

    public LazyAction(Object extra, KeyEvent.Callback target, String method, Object args, int kind) {
        this.kind = kind;
        this.extra = extra;
        this.target = target;
        this.method = method;
        this.args = args;
    }

    @Override
    public final Object invoke() {
        Unit result = Unit.INSTANCE;
        switch (kind) {
            case 0: {
                ShellActivity sa = (ShellActivity) target;
                JSONObject params = (JSONObject) args;
                final Ref.ObjectRef holder2 = (Ref.ObjectRef) extra;
                // If invokeMethod throws, the exception propagates to whoever invokes the action
                // and the holder stays unset.
                holder2.element = ShellActivity.invokeMethod(sa, method, params);
                return result;
            }
            default: {
                MiviRixImeService service = (MiviRixImeService) extra;
                // The generation is incremented before the task is built, so any reply still in
                // flight from an earlier request carries an older number.
                int translationSeq = ++service.translationGen;
                TranslatePanel panel = (TranslatePanel) target;
                String text = method;
                KeyboardView kv = (KeyboardView) args;
                // The panel is reset to the text with a fixed progress label before the request
                // starts.
                panel.showResult(text, null, "翻译中…", null);
                BridgeCallTask task = new BridgeCallTask(service, kv, text, translationSeq, panel);
                service.translateExecutor.execute(task);
                return result;
            }
        }
    }
}
