package app.action;

import app.bridge.ImeCallback;
import java.util.List;

/**
 * Listener contract; setDelay takes a long, while replace and select take their seconds and delay as
 * ints, and show takes a raw status List.
 */
public interface InputListener {
    public abstract boolean isActive();
    public abstract void setDelay(long delay);
    public abstract void setText(String text);
    public abstract void setGesture(ImeCallback callback);

    public abstract void setEnabled(boolean delayed);

    public abstract boolean isShowing();
    public abstract boolean isBusy();
    public abstract void clear();
    public abstract void replace(int seconds, int delay, String text);

    public abstract void select(int seconds, int delay);

    public abstract void show(Stroke stroke, List status, long duration);

    public abstract boolean hasNext();
    public abstract boolean canUndo();

    public abstract void pressKey(String key, Touch touch);

    public abstract void setHeight(int pct);
    public abstract void flush();
    public abstract void typeChar(char text);
    public abstract void reset();
}
