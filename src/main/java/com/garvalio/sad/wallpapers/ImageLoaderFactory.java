package com.garvalio.sad.wallpapers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * Loads the app's images from its assets and keeps the recent ones in memory.
 */
public final class ImageLoaderFactory {
    private static ImageLoaderFactory instance;

    /**
     * Drawables by asset path; ImageLoadTask fills it.
     */
    final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>(64);

    private ImageLoaderFactory() {
    }

    /**
     * Returns the app's one loader.
     */
    public static synchronized ImageLoaderFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderFactory();
        }
        return instance;
    }

    /**
     * Returns the cached drawable of assetPath, or null after handing the load to task, which
     * decodes the asset off the main thread and sets it on its view.
     */
    public BitmapDrawable loadDrawable(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }
}
