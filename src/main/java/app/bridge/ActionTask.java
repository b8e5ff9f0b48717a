/*
 * Holds a bound method reference whose receiver is given to the constructor, and a() runs one of
 * eight fixed calls on that receiver, picked by kind. Kinds that only cause side effects return
 * Unit. Kinds 3 and 4 both return the SettingsStore's privacy-accepted value.
 */
package app.bridge;

import app.action.InputConnector;
import app.dict.PredictiveInputEngine;
import app.handwriting.ModelLoader;
import app.ime.SettingsStore;
import cn.mivirix.ime.MiviRixImeService;
import keyboard.ControllerTask;
import keyboard.InputController;
import java.util.Set;
import kotlin.Unit;

public final class ActionTask extends kotlin.jvm.internal.FunctionReferenceImpl implements C.a_2 {
    /**
     * Comes from the last constructor argument. Any value outside 0 to 6 falls to the default,
     * which persists learning on a PredictiveInputEngine.
     */
    public final int kind;

    public ActionTask(int i, Object obj, Class cls, String str, String str2, int i2, int i3) {
        // The first six arguments go to FunctionReferenceImpl, which keeps obj as the receiver
        // that a() casts.
        super(i, obj, cls, str, str2, i2);
        this.kind = i3;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                ModelLoader receiver = (ModelLoader) this.receiver;
                // Both the model directory and the load error are cleared together, so neither a
                // stale path nor a stale error remains on the loader.
                receiver.modelDir = null;
                receiver.loadError = null;
                return Unit.INSTANCE;
            case 1:
                ((InputConnector) this.receiver).clearAll();
                return Unit.INSTANCE;
            case 2:
                ((InputConnector) this.receiver).restoreCleared();
                return Unit.INSTANCE;
            case 3:
                return ((SettingsStore) this.receiver).isPrivacyAccepted();
            case 4:
                return ((SettingsStore) this.receiver).isPrivacyAccepted();
            case 5:
                MiviRixImeService receiver2 = (MiviRixImeService) this.receiver;
                Set set = MiviRixImeService.routePaths;
                receiver2.showChineseLoadError();
                return Unit.INSTANCE;
            case 6:
                InputController inputController = (InputController) this.receiver;
                // Throws NullPointerException here if the receiver is null, before anything is
                // queued.
                inputController.getClass();
                // The work is handed to the controller's main worker as ControllerTask kind 0
                // rather than run on the caller's thread; a() does not wait for it.
                inputController.mainWorker.execute(new ControllerTask(inputController, 0));
                return Unit.INSTANCE;
            default:
                ((PredictiveInputEngine) this.receiver).persistLearning();
                return Unit.INSTANCE;
        }
    }
}
