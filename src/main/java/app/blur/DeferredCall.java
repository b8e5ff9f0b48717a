/*
 * Runnable that calls back into a CoveringEffectView when run: id 0 calls notifyStateChanged, and
 * any other id just invalidates the view.
 */
package app.blur;

public final class DeferredCall implements Runnable {
    public final int id;
    public final CoveringEffectView receiver;

    public DeferredCall(CoveringEffectView receiver, int id) {
        this.id = id;
        this.receiver = receiver;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.id) {
            case 0:
                this.receiver.notifyStateChanged();
                return;
            default:
                this.receiver.invalidate();
                return;
        }
    }
}
