package keyboard;

import java.util.List;

/**
 * Runs on the UI thread after a prefetch got no answer: the keys may be prefetched again, and
 * when the source went offline during the call the current list is redrawn so its labels show it.
 */
public final class DeliverRetry implements Runnable {
    public final FileCache cache;
    public final List keys;
    public final boolean wentOffline;
    public final InputController controller;

    public DeliverRetry(FileCache cache, List keys, boolean wentOffline, InputController controller) {
        this.cache = cache;
        this.keys = keys;
        this.wentOffline = wentOffline;
        this.controller = controller;
    }

    @Override
    public final void run() {
        this.cache.wordSet.removeAll(this.keys);
        InputController controller = this.controller;
        if (this.wentOffline && this.cache == controller.session) {
            controller.stateListener.b(controller.state);
        }
    }
}
