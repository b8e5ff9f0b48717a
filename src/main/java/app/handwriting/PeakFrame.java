package app.handwriting;

/** A frame of the recogniser's output whose best class is a real character, not blank or space. */
public final class PeakFrame {
    public final int frame;

    public PeakFrame(int frame) {
        this.frame = frame;
    }
}
