package model;

import app.action.Action;

/** Moves the cursor inside the composing text; both values go to the panel's select. */
public final class MoveComposingCursor implements Action {
    public final int offset;
    public final int extend;

    public MoveComposingCursor(int offset, int extend) {
        this.offset = offset;
        this.extend = extend;
    }
}
