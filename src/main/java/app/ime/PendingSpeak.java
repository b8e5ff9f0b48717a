package app.ime;

/** A speak request kept until the speech engines are ready; run, it asks the speaker again. */
public final class PendingSpeak implements C.a_2 {
    public final TtsSpeaker speaker;
    public final String text;
    public final String language;
    public final float pitch;
    public final float speed;
    public final boolean isRetry;

    public PendingSpeak(TtsSpeaker speaker, String text, String language, float pitch, float speed, boolean isRetry) {
        this.speaker = speaker;
        this.text = text;
        this.language = language;
        this.pitch = pitch;
        this.speed = speed;
        this.isRetry = isRetry;
    }

    @Override
    public final Object a() {
        speaker.speak(text, language, pitch, speed, isRetry);
        return kotlin.Unit.INSTANCE;
    }
}
