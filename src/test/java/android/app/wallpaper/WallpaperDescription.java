package android.app.wallpaper;

/**
 * Host chore, not app code: SDK 36's class, named in the signature of a method of Robolectric
 * 4.18.1's ShadowWallpaperManager. Without it that shadow cannot load on SDK 35 (NoClassDefFoundError
 * when WallpaperManager is first used); with it the shadow works. Nothing uses it on SDK 35.
 */
public final class WallpaperDescription {
}
