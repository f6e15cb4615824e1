/*
 * Robolectric tests of the long-press action that sets a photo as wallpaper: the menu it lives in,
 * the storage permission request and its rationale dialog, copying the photo into the public
 * Pictures folder, offering it through the ACTION_ATTACH_DATA chooser, the one-time rate prompt,
 * and the toast that follows a wallpaper change. Each test launches the gallery fresh with image
 * loads running synchronously, and answers permission requests itself through grant, since
 * Robolectric never answers them. The helpers, the asset folder and the pixel and byte comparisons
 * all come from GalleryTest.
 */
package com.garvalio.sad.wallpapers;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import static com.garvalio.sad.wallpapers.GalleryTest.DIR;
import static com.garvalio.sad.wallpapers.GalleryTest.centrePixel;
import static com.garvalio.sad.wallpapers.GalleryTest.choose;
import static com.garvalio.sad.wallpapers.GalleryTest.contextMenu;
import static com.garvalio.sad.wallpapers.GalleryTest.launch;
import static com.garvalio.sad.wallpapers.GalleryTest.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Exported copies land here, named wallpaper.jpg first and then wallpaper1.jpg and so on.
     */
    private final File exports = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Sad Wallpapers");
    private Gallery94983 gallery;

    @Before
    public void launchTheGallery() {
        // The executor is set before launch so that the thumbnails load during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        gallery = launch();
    }

    private void setAsWallpaper(int position) {
        // Item 0 of the long-press menu is "Set as wallpaper".
        choose(contextMenu(gallery, position), 0);
    }

    private void grant(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        // The gallery must ask with request code 2 and for write storage alone.
        assertEquals(2, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        if (granted) {
            // Granting before the callback lets the gallery's later permission checks pass as
            // well.
            shadowOf(app).grantPermissions(STORAGE);
        }
        // The result is delivered by calling the callback directly, then the looper is idled so
        // the export that follows it runs.
        gallery.onRequestPermissionsResult(2, STORAGE, new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setAsWallpaperExportsThePhotoAndOffersIt() throws IOException {
        android.app.AlertDialog menu = contextMenu(gallery, 1);
        assertEquals("Photo", shadowOf(menu).getTitle().toString());
        ListAdapter items = menu.getListView().getAdapter();
        assertEquals(2, items.getCount());
        assertEquals("Set as wallpaper", ((MenuItem) items.getItem(0)).getTitle().toString());
        // Group ids 1 and 3 and the Share item's id of 1 are what the gallery's menu handling
        // looks for.
        assertEquals(1, ((MenuItem) items.getItem(0)).getGroupId());
        assertEquals("Share", ((MenuItem) items.getItem(1)).getTitle().toString());
        assertEquals(3, ((MenuItem) items.getItem(1)).getGroupId());
        assertEquals(1, ((MenuItem) items.getItem(1)).getItemId());

        choose(menu, 0);
        grant(true);

        byte[] photo = read(gallery.getAssets().open(DIR + "sad_02.jpg"));
        // The exported file must be a byte-for-byte copy of the second photo.
        assertArrayEquals(photo, read(new FileInputStream(new File(exports, "wallpaper.jpg"))));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The chooser is handed a MediaStore image URI, not a file path, and reading it back must
        // give the same bytes.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        assertArrayEquals(photo, read(gallery.getContentResolver().openInputStream(attach.getData())));

        // With the permission held, the next export goes straight on, under the next free name.
        setAsWallpaper(2);
        // wallpaper.jpg already exists, so the copy of sad_03.jpg goes to wallpaper1.jpg with no
        // new permission prompt.
        assertArrayEquals(read(gallery.getAssets().open(DIR + "sad_03.jpg")), read(new FileInputStream(new File(exports, "wallpaper1.jpg"))));
    }

    @Test
    public void theRationaleDialogRequestsThePermissionOnlyFromItsPositiveButton() {
        // With a rationale due, the gallery shows its explanation dialog before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        setAsWallpaper(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(gallery.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the rationale must not request the permission.
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        setAsWallpaper(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        grant(true);
        assertTrue(new File(exports, "wallpaper.jpg").exists());
    }

    @Test
    public void aRefusedPermissionSetsNothing() {
        setAsWallpaper(0);
        grant(false);

        // A denied request leaves no exported file.
        assertFalse(new File(exports, "wallpaper.jpg").exists());
        // Only the permission request was started, no chooser.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());
        // After the permission request intent nothing else was started, so no chooser was opened.
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void withNoAppForTheChooserTheRatePromptComesFirstThenTheWallpaperIsSet() throws IOException {
        // The permission is held from the start, so no request dialog comes in between.
        shadowOf(app).grantPermissions(STORAGE);
        // With activity checking on, starting an intent that no app resolves throws, so the
        // chooser path fails and the gallery shows the rate prompt first.
        shadowOf(app).checkActivities(true);

        setAsWallpaper(3);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Showing the prompt marks it as shown, so it will not come up again.
        assertFalse(RatingDialogHelper.shouldShowDialog());
        // Checking is turned off so the store intent is recorded instead of throwing.
        shadowOf(app).checkActivities(false);
        prompt.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.garvalio.sad.wallpapers", store.getDataString());

        shadowOf(app).checkActivities(true);
        // The second try skips the already-shown prompt and sets the wallpaper itself through
        // WallpaperManager.
        setAsWallpaper(3);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(app);
        assertEquals(centrePixel(DIR + "sad_04.jpg"), centrePixel(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM)));
        // No toast yet: the success message waits for the wallpaper-changed broadcast.
        assertNull(ShadowToast.getLatestToast());

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast after the app's own change shows the success toast.
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        // A change that the app did not start shows nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The second broadcast adds no toast, so the count stays at 1.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
