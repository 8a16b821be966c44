package lib.doll.app.core.event;

/**
 * Posted when the background music is switched on or off.
 */
public class SoundSettingEvent {
    public final boolean enabled;

    public SoundSettingEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
