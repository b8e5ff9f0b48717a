package keyboard;

import app.action.Gloss;
import java.util.List;
import kotlin.collections.CollectionsKt;

/**
 * Runs on the UI thread: stores the glosses found for a batch of keys (glosses.get(i) belongs to
 * keys.get(i), null when none was found) in the cache and, when found, in the controller's shared
 * cache, then hands them to the waiters and redraws when the cache is still the current one.
 * Kind 0 carries local or missing-key results, kind 1 prefetched ones; both are stored alike.
 */
public final class DeliverResults implements Runnable {
    public final FileCache cache;
    public final InputController controller;
    public final List keys;
    public final List glosses;
    public final int kind;

    public DeliverResults(FileCache cache, InputController controller, List keys, List glosses, int kind) {
        this.cache = cache;
        this.controller = controller;
        this.keys = keys;
        this.glosses = glosses;
        this.kind = kind;
    }

    @Override
    public final void run() {
        InputController controller = this.controller;
        FileCache cache = this.cache;
        for (int i = 0; i < this.keys.size(); i++) {
            Object key = this.keys.get(i);
            Gloss gloss = (Gloss) CollectionsKt.getOrNull(this.glosses, i);
            if (gloss != null) {
                cache.lruCache.put(key, gloss);
                controller.lruCache.put(key, gloss);
            } else if (!cache.lruCache.containsKey(key)) {
                // A key looked up without result is kept as null, so it is not looked up again
                // locally and stays eligible for prefetch.
                cache.lruCache.put(key, null);
            }
        }
        controller.notifyResults(cache);
        if (cache == controller.session) {
            controller.stateListener.b(controller.state);
        }
    }
}
