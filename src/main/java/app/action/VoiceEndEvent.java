package app.action;

/** Ends voice input: handed to the controller's numberListener. */
public final class VoiceEndEvent implements Action {
    public static final VoiceEndEvent INSTANCE = new VoiceEndEvent();

    private VoiceEndEvent() {
    }
}
