// Stand-in for android.app.wallpaper.WallpaperDescription (Android 16, API 36), which the android-all jar of the
// test host (Android 15, API 35) lacks: Robolectric 4.18.1's ShadowWallpaperManager names it in its fields and
// methods, so without it WallpaperManager can't load and Context.getWallpaper() fails (CVideoForm calls it).
// Nothing uses its members; the class only has to exist.
package android.app.wallpaper;

public final class WallpaperDescription {
}
