/*
 * Marker type passed to the BinderConnection constructor, which does not store it.
 */
package app.ads.tracking;

public class EmptyHolder {
}
