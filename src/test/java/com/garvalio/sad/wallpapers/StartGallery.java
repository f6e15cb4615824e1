package com.garvalio.sad.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host: `mvn -B test -Dtest=StartGallery` starts the launcher activity as
 * Android would and prints what its screen shows. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGallery {

    @Test
    public void start() throws Exception {
        // Image loads run on the calling thread; their results still reach the views through the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Gallery94983 gallery = (Gallery94983) Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Started " + launcher.getName() + ", titled \"" + gallery.getSupportActionBar().getTitle() + "\"");
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        for (int i = 0; i < grid.getChildCount(); i++) {
            int position = grid.getChildAdapterPosition(grid.getChildAt(i));
            Drawable image = ((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable();
            System.out.println("thumbnail " + position + ": Gallery94983/gallery_0/" + gallery.adapter.photoFiles[position]
                    + (image == null ? ", no image" : ", showing a " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight() + " image"));
        }
    }
}
