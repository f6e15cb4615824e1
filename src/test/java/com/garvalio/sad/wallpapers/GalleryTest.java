/*
 * Robolectric tests of the gallery screen: its grid of thumbnails, how column count and cell size
 * follow the display, stale image loads, opening a full photo and sharing one through
 * FileAssetProvider. Images are compared by their centre pixel, and streams by their bytes. The
 * static helpers launch the gallery, find a cell, open its long-press menu and pick an item, each
 * idling the main looper so posted work is done before the caller checks anything. WallpaperTest
 * imports and reuses these helpers.
 */
package com.garvalio.sad.wallpapers;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Asset folder of the gallery's images, the same prefix that Gallery94983_Content and the
     * shared URIs put before each file name.
     */
    static final String DIR = "Gallery94983/gallery_0/";

    @Before
    public void loadImagesOnTheCallingThread() {
        // With this executor doInBackground runs at once on the calling thread, while
        // onPostExecute is still posted to the main looper, which is why every helper idles it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static Gallery94983 launch() {
        Gallery94983 gallery = Robolectric.buildActivity(Gallery94983.class).setup().get();
        // Idling delivers the posted image loads, so thumbnails are set once launch returns.
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    static View cell(Gallery94983 gallery, int position) {
        // findViewByPosition gives null for a position that is not laid out, and the callers then
        // fail with a NullPointerException.
        return ((RecyclerView) gallery.findViewById(R.id.recycler)).getLayoutManager().findViewByPosition(position);
    }

    /** Long-presses the cell at position and returns the context menu that opens. */
    static AlertDialog contextMenu(Gallery94983 gallery, int position) {
        cell(gallery, position).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void choose(AlertDialog menu, int item) {
        // The position and the id are both passed as item, so the menu reacts to the index of the
        // chosen row.
        menu.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int centrePixel(Bitmap bitmap) {
        // Integer division picks the centre, e.g. a 640x480 bitmap is sampled at (320, 240);
        // images are compared this way because each decode makes a new bitmap.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static int centrePixel(ImageView view) {
        return centrePixel(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    static int centrePixel(String asset) throws IOException {
        return centrePixel(BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(asset)));
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies until read returns -1, whatever the stream's length, and closes the stream
        // afterwards.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void opensTheGalleryWithOneThumbnailPerIndexEntry() throws IOException {
        Gallery94983 gallery = launch();

        assertEquals("Sad Wallpapers", gallery.getSupportActionBar().getTitle());
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        String[] thumbnails = gallery.getResources().getStringArray(R.array.Gallery94983_photo_index_files);
        assertEquals(4, thumbnails.length);
        assertEquals(thumbnails.length, grid.getChildCount());
        for (int i = 0; i < thumbnails.length; i++) {
            ImageView thumbnail = cell(gallery, i).findViewById(R.id.thumbnail);
            // Each thumbnail must show the image of the index entry at the same position.
            assertEquals(centrePixel(DIR + thumbnails[i]), centrePixel(thumbnail));
            // A null tag shows that the load reached the view and was not dropped as stale.
            assertNull(thumbnail.getTag());
        }
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-mdpi")
    public void columnsAndThumbnailSizeFollowTheDisplay() {
        // 1920 / 360 is 5.33: rounded up to 6 columns of 320 pixels.
        Gallery94983 gallery = launch();
        assertEquals(6, ((GridLayoutManager) ((RecyclerView) gallery.findViewById(R.id.recycler)).getLayoutManager()).getSpanCount());
        assertEquals(320, cell(gallery, 0).findViewById(R.id.thumbnail).getLayoutParams().width);

        // 1080 / 360 is 3 exactly.
        RuntimeEnvironment.setQualifiers("w1080dp-h1920dp-mdpi");
        gallery = launch();
        assertEquals(3, ((GridLayoutManager) ((RecyclerView) gallery.findViewById(R.id.recycler)).getLayoutManager()).getSpanCount());
        // 1080 pixels over 3 columns gives 360-pixel cells.
        assertEquals(360, cell(gallery, 0).findViewById(R.id.thumbnail).getLayoutParams().height);
    }

    @Test
    public void aLoadThatFinishesAfterTheViewWasReboundSetsNothing() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The view is bound to sad_02 while the task loads sad_01, as happens when a recycled cell
        // is rebound.
        view.setTag(DIR + "sad_02_thumb.jpg");
        new ImageLoadTask(view, DIR + "sad_01_thumb.jpg").execute();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(view.getDrawable());
        // The stale result leaves both the image and the newer tag as they were.
        assertEquals(DIR + "sad_02_thumb.jpg", view.getTag());
    }

    @Test
    public void tapOpensTheFullPhotoOfThatPosition() throws IOException {
        Gallery94983 gallery = launch();
        cell(gallery, 1).performClick();

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery94983_Content.class.getName(), started.getComponent().getClassName());
        // The extra carries the clicked position, 1, which the photo screen uses as its array
        // index.
        assertEquals(1, started.getIntExtra("index_position", -1));
        Gallery94983_Content content = Robolectric.buildActivity(Gallery94983_Content.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is the second photo, sad_02.jpg, since positions count from 0.
        assertEquals(centrePixel(DIR + "sad_02.jpg"), centrePixel((ImageView) content.findViewById(R.id.photo)));
    }

    @Test
    public void shareSendsAStreamThatTheReceiverCanRead() throws IOException {
        Gallery94983 gallery = launch();
        // Menu item 1 is Share; cell 2 holds sad_03.jpg.
        choose(contextMenu(gallery, 2), 1);

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.garvalio.sad.wallpapers.provider.FileAssetProvider/" + DIR + "sad_03.jpg", stream.toString());
        // Reading the shared URI through the content resolver must return exactly the asset's
        // bytes.
        assertArrayEquals(read(gallery.getAssets().open(DIR + "sad_03.jpg")),
                read(gallery.getContentResolver().openInputStream(stream)));
    }
}
