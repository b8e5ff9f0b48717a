/*
 * Exposes scroll forward and backward to accessibility services and turns each into a one-step
 * call of the owner's step callback for the given gesture.
 */
package keyboard;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import kotlin.jvm.internal.Intrinsics;

public final class ScrollAccessibilityDelegate extends View.AccessibilityDelegate {
    public final AssetSource owner;
    public final KeyAction gesture;

    public ScrollAccessibilityDelegate(AssetSource owner, KeyAction gesture) {
        this.owner = owner;
        this.gesture = gesture;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(info, "info");
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Both scroll actions are advertised on every node, alongside whatever the default
        // implementation adds.
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
    }

    @Override
    public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        Intrinsics.checkNotNullParameter(host, "host");
        switch (action) {
            // 4096 is ACTION_SCROLL_FORWARD and steps by +1; 8192 is ACTION_SCROLL_BACKWARD and
            // steps by -1. Both report handled without checking any result.
            case 4096:
                this.owner.step.invoke(this.gesture, 1);
                return true;
            case 8192:
                this.owner.step.invoke(this.gesture, -1);
                return true;
            default:
                // Other actions keep the default handling.
                return super.performAccessibilityAction(host, action, args);
        }
    }
}
