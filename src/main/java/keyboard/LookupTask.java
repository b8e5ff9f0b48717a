package keyboard;

import app.action.Gloss;
import java.util.ArrayList;
import java.util.List;

/**
 * Kind 0 runs on the controller's mainWorker: it looks up the local gloss of each unknown key and
 * hands the results to the UI thread. Kind 1 runs on the UI thread after them and prefetches the
 * keys that are still unresolved.
 */
public final class LookupTask implements Runnable {
    public final FileCache session;
    public final InputController controller;
    public final List unknown;
    public final List keys;
    public final int kind;

    public LookupTask(FileCache session, InputController controller, List unknown, List keys, int kind) {
        this.session = session;
        this.controller = controller;
        this.unknown = unknown;
        this.keys = keys;
        this.kind = kind;
    }

    @Override
    public final void run() {
        InputController controller = this.controller;
        if (this.kind != 0) {
            controller.prefetch(this.keys, this.session);
            return;
        }
        ArrayList glosses = new ArrayList(this.unknown.size());
        for (Object item : this.unknown) {
            kotlin.Triple key = (kotlin.Triple) item;
            String reading = (String) key.getThird();
            Gloss gloss;
            try {
                // Keys are (locale, word, reading); an empty reading is sent as null.
                gloss = controller.service.gloss((String) key.getSecond(), reading.length() == 0 ? null : reading, (String) key.getFirst());
            } catch (Throwable failure) {
                gloss = null;
            }
            glosses.add(gloss);
        }
        controller.uiHandler.post(new DeliverResults(this.session, controller, this.unknown, glosses, 0));
        controller.uiHandler.post(new LookupTask(this.session, controller, this.unknown, this.keys, 1));
    }
}
