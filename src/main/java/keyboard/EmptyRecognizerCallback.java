/*
 * PanelCallback that reports itself inactive and disabled, with an empty id, no items and the
 * label "full", and ignores every event. onAction and onInput only reject a null argument, while
 * onSelect accepts anything.
 */
package keyboard;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import app.emoji.PanelCallback;

import kotlin.collections.EmptyList;

public final class EmptyRecognizerCallback implements PanelCallback {
    @Override // PanelCallback
    public final boolean isActive() {
        return false;
    }

    @Override // PanelCallback
    public final boolean isEnabled() {
        return false;
    }

    @Override // PanelCallback
    public final String getCurrentId() {
        return "";
    }

    @Override // PanelCallback
    public final List getItems() {
        // Kotlin's shared EmptyList is read-only, so callers cannot add items to it.
        return EmptyList.INSTANCE;
    }

    @Override // PanelCallback
    public final String getLabel() {
        return "full";
    }

    @Override // PanelCallback
    public final void setVisible(boolean visible) {
    }

    @Override // PanelCallback
    public final void onAction(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
    }

    @Override // PanelCallback
    public final void onClose() {
    }

    @Override // PanelCallback
    public final void onInput(String kind) {
        Intrinsics.checkNotNullParameter(kind, "kind");
    }

    @Override // PanelCallback
    public final void showInputMethodPicker() {
    }

    @Override // PanelCallback
    public final void onSelect(String item) {
    }
}
