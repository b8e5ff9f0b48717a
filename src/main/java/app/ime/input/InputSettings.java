package app.ime.input;

import app.handwriting.ModelLoader;

/** Handwriting settings of the Chinese engine: the model loader, the pause before recognition and the candidate count. */
public final class InputSettings {
    public final ModelLoader loader;
    public final long windowMillis;
    public final int candidateCount;

    public InputSettings(ModelLoader loader, long windowMillis, int candidateCount) {
        this.loader = loader;
        this.windowMillis = windowMillis;
        this.candidateCount = candidateCount;
    }
}
