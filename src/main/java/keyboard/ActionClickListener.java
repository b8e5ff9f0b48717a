/*
 * Routes a click to one of the owner's two actions: kind 0 calls primaryAction, and every other
 * kind calls secondaryAction.
 */
package keyboard;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final AssetSource owner;

    public ActionClickListener(AssetSource owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.owner.primaryAction.a();
                return;
            // Any kind but 0 lands here, not only 1.
            default:
                this.owner.secondaryAction.a();
                return;
        }
    }
}
