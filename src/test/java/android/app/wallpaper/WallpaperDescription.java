// Robolectric 4.18.1's WallpaperManager shadow names this class of a later Android, which
// android-all 15 lacks, so WallpaperManager can't load on SDK 35. This empty class lets it load.
package android.app.wallpaper;

/**
 * The package and simple name must match exactly what the shadow refers to, or the class still
 * fails to resolve and WallpaperManager still can't load.
 */
public final class WallpaperDescription {
}
