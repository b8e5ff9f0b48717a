/*
 * Starts the record for one pointer from its id, down time and down coordinates, which stay fixed.
 * Every other field starts cleared, and callers update it as the touch goes on. The touch position
 * and timestamp begin at the down values, so before any move the current point equals the down
 * point and drag deltas are zero.
 */
package actions;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;

/**
 * Per-pointer state — tracks what a single finger touch is doing.
 */
public final class KeyState {
    public boolean pressed;
    public boolean moved;
    public boolean released;
    public boolean locked;
    public CellSize cellSize;
    public float dragX;
    public float dragY;
    /**
     * downX and downY never change after construction, so they stay the reference point even after
     * startX and startY are moved.
     */
    public final float downX;
    public final float downY;
    public float startX;
    public float startY;
    public long timeStamp;
    public boolean sticky;
    public boolean canceled;
    public boolean handled;
    public int slot;
    public boolean highlighted;
    public boolean shifted;
    public int repeatCount;
    public boolean longPressFired;
    public boolean swipeStarted;
    public boolean swipeUp;
    public boolean swipeDown;
    public ArrayList pendingLabels;
    public boolean visible;
    public List labels;
    public final long downTime;
    public final int pointerId;

    public KeyState(int pointerId, long downTime, float downX, float downY) {
        List emptyLabels = EmptyList.INSTANCE;
        this.pointerId = pointerId;
        this.downTime = downTime;
        this.downX = downX;
        this.downY = downY;
        this.pressed = false;
        this.moved = false;
        this.released = false;
        this.cellSize = null;
        this.dragX = 0.0f;
        this.dragY = 0.0f;
        this.startX = downX;
        this.startY = downY;
        // Starts equal to downTime, so a duration measured against it reads zero until something
        // updates it.
        this.timeStamp = downTime;
        this.sticky = false;
        this.canceled = false;
        this.handled = false;
        this.slot = 0;
        this.highlighted = false;
        this.shifted = false;
        this.repeatCount = 0;
        this.longPressFired = false;
        this.swipeStarted = false;
        this.swipeUp = false;
        this.swipeDown = false;
        // pendingLabels starts null, while labels starts as Kotlin's shared empty list; code that
        // reads labels need not check for null, but code that reads pendingLabels must.
        this.pendingLabels = null;
        this.visible = false;
        this.labels = emptyLabels;
    }
}
