package app.ime;

/** What the floating keyboard must keep clear of at the bottom: the window reading and the gesture zone. */
public final class Insets {
    public final Reading reading;
    public final int gestureZone;

    public Insets(Reading reading, int gestureZone) {
        this.reading = reading;
        this.gestureZone = gestureZone;
    }
}
