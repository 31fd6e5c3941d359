package android.app.wallpaper;

/**
 * An empty stand-in for this SDK 36 class: Robolectric 4.18.1's wallpaper shadow names it, and
 * without it WallpaperManager can't be loaded on SDK 35.
 */
public class WallpaperDescription {
}
