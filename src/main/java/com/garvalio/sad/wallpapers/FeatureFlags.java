package com.garvalio.sad.wallpapers;

/**
 * Switches for the app's optional actions.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /**
     * The wallpaper actions are on in this app.
     */
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
