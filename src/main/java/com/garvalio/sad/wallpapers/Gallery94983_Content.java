/*
 * Shows one full-size gallery photo: the position extra picks a name from the photo array, and the
 * image comes from the shared cache at once or else from an ImageLoadTask that sets it later.
 */
package com.garvalio.sad.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the full photo of the gallery position given in the extra "index_position".
 */
public class Gallery94983_Content extends AndromoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery94983_activity_title);

        final String[] photos = getResources().getStringArray(R.array.Gallery94983_photo_files);
        // A missing extra gives position 0; a position past the array's end throws
        // ArrayIndexOutOfBoundsException.
        final String file = "Gallery94983/gallery_0/" + photos[getIntent().getIntExtra("index_position", 0)];
        ImageView photo = findViewById(R.id.photo);

        // The tag holds the pending path, which ImageLoadTask must match before it sets the image;
        // a cache hit clears it at once.
        photo.setTag(file);
        final BitmapDrawable bd = ImageLoaderFactory.getInstance(this).loadDrawable(file, new ImageLoadTask(photo, file));
        if (bd != null) {
            photo.setImageDrawable(bd);
            photo.setTag(null);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }
}
