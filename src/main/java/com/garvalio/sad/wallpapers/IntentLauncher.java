/*
 * Starts the given intent from the given context, adding nothing to it.
 */
package com.garvalio.sad.wallpapers;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class IntentLauncher {

    private IntentLauncher() {
    }

    public static void launch(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
