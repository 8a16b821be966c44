package app.doll.lib.core.event;

/**
 * Posted when the click sound is switched on or off, so every open screen follows.
 */
public class ClickSoundEvent {
    public final boolean enabled;

    public ClickSoundEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
