/*
 * Shows the app's bundled asset photos as a grid of square thumbnails, opens a detail screen when
 * one is tapped, and offers a long-press menu to set a photo as wallpaper or share it. The
 * wallpaper action first checks for storage write permission. It then either streams the asset
 * straight into WallpaperManager on very old platforms, or copies it into a public Pictures
 * subfolder, registers it with the media store and offers a "set picture as" chooser.
 * wallpaperPending is raised before a direct wallpaper write and cleared by
 * WallpaperChangeReceiver, which is registered in onCreate and unregistered in onDestroy.
 */
package com.garvalio.sad.wallpapers;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery94983 extends AndromoActivity implements ItemClickListener {
    /**
     * Set once in onCreate from layoutType; grid layouts use columnCount as the span count.
     */
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    ThumbnailAdapter adapter;
    /**
     * Holds the code the explanation dialog passes to requestPermissions; onContextItemSelected
     * sets it to 2, the value onRequestPermissionsResult checks.
     */
    int permissionRequestCode;
    /**
     * Remembers which photo was long-pressed while the permission request runs, because the answer
     * arrives later in onRequestPermissionsResult.
     */
    private int selectedPosition;
    /**
     * Theme id.
     */
    int themeId = -1;
    private int unusedIndex = -1;
    /**
     * True from the moment a direct WallpaperManager write starts until the wallpaper-changed
     * broadcast arrives or the write fails. The receiver shows its success toast only while this
     * is true, so wallpaper changes made by other apps show nothing.
     */
    private boolean wallpaperPending = false;
    /**
     * The same instance must be passed to unregisterReceiver in onDestroy, so it is created once
     * per activity and kept in a final field.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Side length in pixels of each square thumbnail; computed in onCreate so that the columns
     * exactly fill the screen width.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    /**
     * Layout type: 0 is a list, 1 is a grid.
     */
    private int layoutType = 1;

    /**
     * Evaluated once when the class loads. Shared by the activity and the nested holder, it gates
     * the wallpaper menu entry and both wallpaper methods. It is also passed as isWallpaper to
     * exportPhoto.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private static boolean shareEnabled = true;
    /**
     * One helper shared by every instance of this activity; isParentReachable delegates to it.
     */
    private static AndromoActivity.NavigationHelper helper = new AndromoActivity.NavigationHelper();

    private Uri exportPhoto(int position, boolean isWallpaper) {
        String photoPath = getPhotoPath(position);

        if (photoPath != "") {
            Uri uri = Uri.parse(photoPath);
            File exportFile = null;

            if (uri != null) {
                String baseName = uri.getLastPathSegment();
                // The extension keeps its leading dot: for "rain.jpg", lastIndexOf gives the dot
                // and substring yields ".jpg".
                String extension = baseName.substring(baseName.lastIndexOf("."));

                if (isWallpaper) {
                    if (baseName != null && !"".equals(baseName)) {
                        extension = baseName.substring(baseName.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (baseName == null || "".equals(baseName)) {
                        baseName = "image";
                        extension = ".jpg";
                    }
                }

                File imagesDir;

                // getExternalStoragePublicDirectory exists only from FROYO on, so older builds
                // compose the same Pictures path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    imagesDir = new File(Environment
                            .getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES
                            ), File.separator + "Sad Wallpapers");
                } else {
                    imagesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Sad Wallpapers");
                }

                // mkdirs also creates any missing parents, so the first export works even before
                // the Pictures folder exists.
                if (!imagesDir.exists()) {
                    imagesDir.mkdirs();
                }

                String exportPath = imagesDir.getAbsolutePath();

                if (exportPath != null) {
                    exportPath = uniqueFileName(exportPath, baseName, extension);
                }

                Uri exportUri = null;
                if (exportPath != null) {
                    exportUri = Uri.parse(exportPath);
                    if (exportUri != null) {
                        exportFile = new File(exportUri.getPath());
                    }
                }


                if (exportFile != null) {
                    try {
                        // The asset is opened as a file descriptor and its bytes are streamed into
                        // the new file.
                        copyAssetToFile(this.getResources().getAssets().openFd(photoPath), exportFile);

                        // Let the media scanner know about the new file.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri);
                        this.sendBroadcast(mediaScanIntent);

                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy leaves no usable file, so no URI is returned.
                        exportUri = null;
                    }
                }
                return exportUri;
            }
        }

        return null;
    }

    /**
     * Returns a media-store content URI for imageFile, so the chooser can be given URI grant
     * flags. It first looks for an existing row whose DATA column equals the file's absolute path
     * and builds the URI from that row's _ID: an _ID of 42 yields EXTERNAL_CONTENT_URI followed by
     * "/42". If no row matches and the file exists, a new row is inserted; otherwise the result is
     * null.
     */
    private static Uri findOrInsertMediaUri(Context ctx, File imageFile) {
        String filePath = imageFile.getAbsolutePath();

        Uri uri = null;

        Cursor c = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=? ",
                new String[]{filePath}, null);

        // moveToFirst is false when no row matches, which sends control to the insert branch.
        if (c != null && c.moveToFirst()) {
            int mediaId = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
        } else if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.DATA, filePath);
            } else {
                // From Android 10 the media store refuses a DATA path and names its own file,
                // so the new row gets the photo's name and a copy of its bytes.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFile.getName());
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Sad Wallpapers");
            }
            uri = ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // On Android 10 and later the new row has no content until bytes are written through
            // the resolver. If that copy throws, the method returns null and setPictureAs launches
            // no chooser.
            if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    OutputStream out = ctx.getContentResolver().openOutputStream(uri);
                    java.nio.file.Files.copy(imageFile.toPath(), out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    uri = null;
                }
            }
        }
        // The cursor is closed after both the lookup and the insert paths, and only once the
        // insert is done.
        if (c != null) {
            c.close();
        }
        return uri;
    }


    private static String uniqueFileName(String directory, String filename, String extension) {
        String newFileName = filename + extension;
        File file = new File(directory, newFileName);

        int count = 0;

        while (file.exists()) {
            count++;
            newFileName = filename + count + extension;
            file = new File(directory, newFileName);
        }

        return "file://" + directory + File.separator + newFileName;
    }

    /**
     * Copies the asset's bytes into file in 8 KB chunks. Any IOException is logged and rethrown,
     * so exportPhoto's catch clears the URI it would otherwise return.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            int read;
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));


            // read returns -1 at end of stream. Only the count actually read is written, so the
            // last partial chunk adds no stray bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Ensure that the streams are closed even if there's an exception.
            try {

                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }


            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Reads the photo file-name array on each call and prefixes the asset folder, so an entry
     * "a.jpg" becomes "Gallery94983/gallery_0/a.jpg". The position comes from the thumbnail
     * adapter, which lists R.array.Gallery94983_photo_index_files, so the same index must pick the
     * matching entry in this array.
     */
    private String getPhotoPath(int position) {
        final String[] photos = this.getResources().getStringArray(R.array.Gallery94983_photo_files);
        String photoPath;
        //noinspection StringEquality
        if (photos[position] != "") {
            photoPath = "Gallery94983/gallery_0/" + photos[position];
        } else {
            photoPath = "";
        }

        return photoPath;
    }

    /**
     * Below GINGERBREAD, and unless RatingDialogHelper prefers the chooser, streams the asset
     * straight into WallpaperManager and relies on the change broadcast for the success toast. In
     * every other enabled case it hands off to setPictureAs.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !RatingDialogHelper.isChooserPreferred()) {
                String photoPath = getPhotoPath(position);

                if (photoPath != "") {
                    try {
                        // Raised before setStream so the wallpaper-changed broadcast, which may
                        // arrive while this method runs, finds the flag already set.
                        wallpaperPending = true;
                        InputStream stream = this.getResources().getAssets().open(photoPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

                        wallpaperManager.setStream(stream);
                        stream.close();

                        getActivityTitleForAnalytics();
                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photoPath);
                        AnalyticsTracker.trackAction("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // Returning here keeps the direct path from also opening the chooser.
                return;
            }
            setPictureAs(position);
        }
    }

    /**
     * Exports the photo, resolves a media-store URI for the copy, and offers an ACTION_ATTACH_DATA
     * chooser with read and write grants, so the user picks which app applies it. If no activity
     * can handle the chooser, it either shows the rating dialog or writes the wallpaper directly
     * through WallpaperManager.
     */
    private void setPictureAs(int position) {
        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(position);

            if (photoPath != "") {
                Uri exportUri = exportPhoto(position, wallpaperEnabled);
                // A failed export ends the action with the same failure toast that the direct path
                // uses.
                if (exportUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                Uri pictureUri = findOrInsertMediaUri(this, new File(exportUri.getPath()));

                // When no media-store URI results, the method ends here without a chooser or a
                // toast.
                if (pictureUri != null) {
                    Intent setPictureIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setPictureIntent.setDataAndType(pictureUri, "image/*");
                    setPictureIntent.putExtra("mimeType", "image/*");
                    setPictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(setPictureIntent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    AnalyticsTracker.trackEvent("Photo", "Set picture as", photoPath);
                    AnalyticsTracker.trackAction("Photo", "Set picture as");

                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // The rating dialog takes precedence. When it is shown, the direct
                        // wallpaper fallback below is skipped for this attempt.
                        if (RatingDialogHelper.shouldShowDialog()) {
                            RatingDialogHelper.showDialog(this);
                            return;
                        }
                        try {
                            if (photoPath != "") {
                                try {
                                    wallpaperPending = true;
                                    InputStream stream = this.getResources().getAssets().open(photoPath);
                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

                                    wallpaperManager.setStream(stream);
                                    stream.close();

                                    getActivityTitleForAnalytics();
                                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photoPath);
                                    AnalyticsTracker.trackAction("Photo", "Set as wallpaper");
                                } catch (IOException e2) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException npe) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the detail activity, found by class name at run time, and passes the tapped position
     * as "index_position". CLEAR_TOP reuses that activity if it is already on the back stack. If
     * the class cannot be found, the tap does nothing.
     */
    @Override
    public final void onItemClick(int position) {
        try {
            Intent photoContentIntent = new Intent(this, Class.forName("com.garvalio.sad.wallpapers.Gallery94983_Content"));
            photoContentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            photoContentIntent.putExtra("index_position", position);
            IntentLauncher.launch(this, photoContentIntent);
        } catch (ClassNotFoundException cnfe) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery94983_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a resource array, so navigation targets are set in
        // resources.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper, passing "material" as its second argument.
        return helper.isParentReachable(this, "material");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Context menu items encode the action in the group ID and the photo index in the item ID;
     * ThumbnailHolder.onCreateContextMenu builds them. Group 1 sets the wallpaper, group 3 shares,
     * and group 2 is consumed without doing anything. An item ID equal to NO_POSITION (-1) is
     * passed to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int photoIndex;
        switch (item.getItemId()) {
            default:
                photoIndex = item.getItemId();
                if (photoIndex != RecyclerView.NO_POSITION) {
                    switch (item.getGroupId()) {
                        case 1:
                            if (wallpaperEnabled) {
                                // Both values are stored before asking, because the permission
                                // answer comes back later in onRequestPermissionsResult.
                                this.permissionRequestCode = 2;
                                this.selectedPosition = photoIndex;
                                if (ContextCompat.checkSelfPermission(this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                                    // Android returns true here after the user has already
                                    // declined once. An explanation dialog is then shown, and only
                                    // its OK button triggers the request; Cancel drops the action.
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        // Show an explanation asynchronously.
                                        String permissionExplanationMessage = getString(R.string.file_save_permission_request);
                                        DialogInterface.OnClickListener explanationListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (which == Dialog.BUTTON_POSITIVE) {
                                                    ActivityCompat.requestPermissions(Gallery94983.this,
                                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            permissionRequestCode);
                                                }
                                            }
                                        };

                                        new AlertDialog.Builder(this)
                                                .setMessage(permissionExplanationMessage)
                                                .setPositiveButton(android.R.string.ok, explanationListener)
                                                .setNegativeButton(android.R.string.cancel, explanationListener)
                                                .create()
                                                .show();
                                    } else {
                                        // This request code must stay equal to
                                        // permissionRequestCode and to the check in
                                        // onRequestPermissionsResult, or a granted permission
                                        // never leads to setAsWallpaper.
                                        ActivityCompat.requestPermissions(this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                2);
                                    }
                                } else {
                                    // With the permission already granted, the wallpaper is set at
                                    // once with no prompt.
                                    setAsWallpaper(photoIndex);
                                }
                            }
                            break;
                        case 2:
                            break;
                        case 3:
                            if (shareEnabled) {
                                Intent shareIntent = null;
                                if (shareEnabled) {
                                    // The share carries a content URI made of the app's
                                    // FileAssetProvider authority followed by the asset path, e.g.
                                    // ".../FileAssetProvider/Gallery94983/gallery_0/a.jpg". It is
                                    // wrapped in a chooser titled with share_using.
                                    shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("image/jpeg");

                                    String photoPath = getPhotoPath(photoIndex);
                                    if (photoPath != "") {
                                        shareIntent.putExtra(Intent.EXTRA_STREAM,
                                                Uri.parse("content://com.garvalio.sad.wallpapers.provider.FileAssetProvider/" + photoPath));
                                        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                                    } else {
                                        // Without a photo path no intent is built, so the share
                                        // action silently does nothing.
                                        shareIntent = null;
                                    }
                                }
                                if (shareIntent != null) {
                                    startActivity(shareIntent);
                                }
                            }
                            break;
                        default:
                            return super.onContextItemSelected(item);
                    }
                    return true;
                } else {
                    return super.onContextItemSelected(item);
                }
        }
    }

    /**
     * Registers the wallpaper receiver before anything else, resolves the theme, sizes the grid
     * and attaches the adapter, then loads the content ad. A layout without R.id.recycler skips
     * the list setup but still loads the ad.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, filter);

        // If not already set, initialize the theme.
        if (this.themeId == -1) {
            this.themeId = ThemeResolver.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery94983_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            android.view.Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Sizing example for a 1920x1080 screen: the thumbnail is min(640, 360) = 360 and the
            // columns are 1920 / 360 = 5. Since 5 < 5.33, there are 6 columns, and the thumbnail
            // becomes 1920 / 6 = 320. On 1080x1920 the result is 3 columns of 360.
            this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.columnCount = display.getWidth() / this.thumbnailSize;
            // Comparing the integer quotient with the exact ratio rounds the column count up
            // whenever the width does not divide evenly.
            if (columnCount < (double) display.getWidth() / (double) this.thumbnailSize) {
                columnCount += 1;
            }
            this.thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            switch (this.layoutType) {
                case 1:
                    layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new ThumbnailAdapter(this, thumbnailSize, this);

            if (layoutType == 1) {
                // Spacing is added only for the grid layout; the list layouts get no item
                // decoration.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Repeats the ad load into the same layout when the base activity signals a delayed ad load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout;
        contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver in onCreate; it must run once per created activity.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2, the wallpaper action, is handled here; other codes go to the
        // superclass. An empty grantResults array, which Android sends when the request is
        // interrupted, counts as not granted.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(this.selectedPosition);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // Supplies the layout that holds R.id.recycler and R.id.contentAdLayout, which onCreate
        // looks up.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds one thumbnail per entry of the photo index array. Each bind tries to get a drawable
     * from the shared image loader and hands it an ImageLoadTask for the same view and file.
     * Holders report taps to the ItemClickListener and build the long-press menu.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {
        private final LayoutInflater inflater;

        private ImageLoaderFactory imageLoader = null;

        int photoFilesResId = R.array.Gallery94983_photo_index_files;
        Resources resources;
        private int thumbnailSize;
        private ItemClickListener itemClickListener;

        String[] photoFiles;

        /**
         * Creates a ThumbnailAdapter and loads the photo file names from photoFilesResId.
         *
         * @param context       Context.
         * @param thumbnailSize Width and height of each thumbnail.
         * @param listener      Listener notified when an item is clicked.
         */
        public ThumbnailAdapter(Context context, int thumbnailSize, final ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoaderFactory.getInstance(context);
            resources = context.getResources();
            // The file list is read once here; getItemCount and every bind use this same array.
            photoFiles = resources.getStringArray(photoFilesResId);
            this.thumbnailSize = thumbnailSize;
            this.itemClickListener = listener;
        }

        /**
         * Returns the number of photos in this gallery.
         *
         * @return the number of photos
         */
        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onBindViewHolder(ThumbnailHolder holder, final int position) {
            if (holder != null) {
                if (holder.thumbnail != null) {
                    final String dir = "Gallery94983/gallery_0/";
                    final String file = dir + photoFiles[position];
                    final ImageLoadTask task = new ImageLoadTask(holder.thumbnail, file);

                    // The view's tag holds the file path while no drawable has been applied. If
                    // loadDrawable returns one right away, it is applied and the tag is cleared;
                    // otherwise the tag keeps the path.
                    holder.thumbnail.setTag(file);

                    final BitmapDrawable bd = imageLoader.loadDrawable(file, task);
                    if (bd != null) {
                        holder.thumbnail.setImageDrawable(bd);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final ThumbnailHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
            // Inflating with the parent but without attaching gives the entry correct layout
            // params while leaving RecyclerView to attach it.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new ThumbnailHolder(v, this.thumbnailSize, itemClickListener);
        }

        /**
         * Container for holding thumbnail and making detail activity launch
         * correctly.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            private ItemClickListener itemClickListener;

            /**
             * Creates a ThumbnailHolder for the given item view and sets up its
             * click and context menu listeners.
             *
             * @param itemView Root view for ViewHolder.
             */
            public ThumbnailHolder(View itemView, int thumbnailSize, final ItemClickListener listener) {
                // The context menu listener is installed only when wallpaper or sharing is
                // enabled, so with both off a long press shows no menu. Each thumbnail gets fixed
                // square LinearLayout params using the size computed in onCreate.
                super(itemView);
                this.itemClickListener = listener;
                itemView.setOnClickListener(this);

                if ((wallpaperEnabled || shareEnabled)) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = itemView.findViewById(R.id.thumbnail);

                if (this.thumbnail != null) {
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }

            }

            /**
             * {@inheritDoc}
             */
            @Override
            public final void onClick(View v) {
                if (this.itemClickListener != null) {
                    // getAdapterPosition can be NO_POSITION (-1) while the adapter is changing,
                    // and that value is passed on unchanged as the item position.
                    int position = getAdapterPosition();
                    this.itemClickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Each item uses the group ID for the action (1 wallpaper, 3 share) and the item
                // ID for the photo index. onContextItemSelected reads these two IDs back to decide
                // what to do.
                int photoIndex = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, photoIndex, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, photoIndex, 0, R.string.photo_context_menu_share);
                }
            }
        }


    }

    /**
     * An inner class, so it reads and clears the activity's wallpaperPending. The success toast
     * appears at most once per direct wallpaper write, because the flag is lowered right after the
     * toast is shown.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent i) {
            if (wallpaperPending) {
                Toast.makeText(c, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }

    }

}
