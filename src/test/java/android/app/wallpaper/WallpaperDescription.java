package android.app.wallpaper;

/**
 * Stand-in for the Android 16 platform class that Robolectric's WallpaperManager shadow names and
 * the SDK 35 jar lacks; without it the first use of WallpaperManager fails under Robolectric.
 */
public final class WallpaperDescription {
}
