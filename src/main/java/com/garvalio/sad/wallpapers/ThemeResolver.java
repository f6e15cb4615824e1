package com.garvalio.sad.wallpapers;

import android.content.Context;

/**
 * Finds the theme that the manifest gives the app.
 */
public final class ThemeResolver {

    private ThemeResolver() {
    }

    public static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }
}
