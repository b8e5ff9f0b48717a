package keyboard;

/**
 * The glossaries changed: kind 0 (on a worker) hands over to the UI thread, where kind 1 forgets
 * the glosses looked up so far and looks the shown candidates up again.
 */
public final class ControllerTask implements Runnable {
    public final InputController controller;
    public final int kind;

    public ControllerTask(InputController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void run() {
        InputController controller = this.controller;
        if (this.kind == 0) {
            controller.uiHandler.post(new ControllerTask(controller, 1));
            return;
        }
        controller.session = new FileCache();
        controller.lruCache.clear();
        controller.refreshCandidates();
    }
}
