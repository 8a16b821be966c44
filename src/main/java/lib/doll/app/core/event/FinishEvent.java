package lib.doll.app.core.event;

/**
 * Posted when the face editor closes; subscribers finish along with it.
 */
public class FinishEvent {
}
