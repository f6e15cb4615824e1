package com.garvalio.sad.wallpapers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * Asks the user, once, to rate the app in the store.
 */
public final class RatingDialogHelper {
    private static boolean dialogShown = false;

    private RatingDialogHelper() {
    }

    /**
     * The ACTION_ATTACH_DATA chooser is used wherever it exists.
     */
    public static boolean isChooserPreferred() {
        return true;
    }

    /**
     * The rate prompt is due until it has been shown.
     */
    public static boolean shouldShowDialog() {
        return !dialogShown;
    }

    public static void showDialog(final Activity activity) {
        dialogShown = true;
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rating_dialog_message)
                .setPositiveButton(R.string.rating_dialog_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.rating_dialog_later, null)
                .create()
                .show();
    }
}
