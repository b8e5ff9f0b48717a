package app.action;

import app.bridge.ImeCallback;
import java.util.List;

/**
 * Listener contract; setDelay takes a long, while release and next take their seconds and delay as
 * ints, and back takes a raw status List.
 */
public interface InputListener {
    public abstract boolean isEnabled();
    public abstract void setDelay(long delay);
    public abstract void setText(String text);
    public abstract void setGesture(ImeCallback callback);

    public abstract void delay(boolean delayed);

    public abstract boolean isDelay();
    public abstract boolean isPlaying();
    public abstract void reset();
    public abstract void release(int seconds, int delay, String text);

    public abstract void next(int seconds, int delay);

    public abstract void back(Stroke stroke, List status, long duration);

    public abstract boolean isAlive();
    public abstract boolean isPaused();

    public abstract void press(String key, Touch touch);

    public abstract void setHeight(int pct);
    public abstract void flush();
    public abstract void type(char text);
    public abstract void update();
}
