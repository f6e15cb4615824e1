/*
 * Decodes one asset on a pool thread, then, on the main thread, stores the drawable in the shared
 * ImageLoaderFactory cache and sets it on the view only if the view's tag still names the same
 * path. The caller sets the tag before handing the task to loadDrawable, and a null tag afterwards
 * means the image is in place.
 */
package com.garvalio.sad.wallpapers;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one asset off the main thread, then caches it and shows it in its ImageView.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String assetPath;
    private final Resources resources;

    public ImageLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
        // Resources are read here, on the thread that builds the task, so doInBackground does not
        // need to touch the view.
        this.resources = imageView.getResources();
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        InputStream in = null;
        try {
            in = resources.getAssets().open(assetPath);
            return new BitmapDrawable(resources, BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset gives null, and onPostExecute then leaves the view and
            // its tag untouched.
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable == null) {
            return;
        }
        // The drawable is cached even when the view has moved on, so a later bind of the same path
        // gets it straight from loadDrawable without starting a new task.
        ImageLoaderFactory.getInstance(imageView.getContext()).cache.put(assetPath, drawable);
        // A recycled view may have been bound to another asset while this one loaded.
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
