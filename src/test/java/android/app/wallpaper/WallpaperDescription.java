// Stands in for the Android 16 framework class that Robolectric 4.18.1's WallpaperManager shadow names and SDK 35 lacks.
package android.app.wallpaper;

public final class WallpaperDescription {
}
