package lib.doll.app.core.event;

/**
 * Asks the editors to refresh; the editors subscribe to it, nothing posts it.
 */
public class RefreshEvent {
}
