package lib.doll.app.core.event;

/**
 * Posted when the free gift was taken, so the other screens restart their gift countdowns.
 * source is the posting screen's class name, which that screen itself ignores.
 */
public class ResetTimerEvent {
    public final String source;

    public ResetTimerEvent(String source) {
        this.source = source;
    }
}
