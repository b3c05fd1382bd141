package com.gardeno.weight.picture.galleryfinal.loader;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.lang.ref.WeakReference;

import cn.finalteam.galleryfinal.ImageLoader;

/**
 * Shows gallery images with Glide 3: local files, sized to the requested width and height, with
 * the default drawable while loading and on failure. Local files are not put in the disk cache.
 */
public class GlideImageLoader implements ImageLoader {

    private transient WeakReference<Context> lastContext;

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, Drawable defaultDrawable, int width, int height) {
        lastContext = new WeakReference<Context>(activity.getApplicationContext());
        Glide.with(activity)
                .load(new File(path))
                .placeholder(defaultDrawable)
                .error(defaultDrawable)
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    /** Clears Glide's memory cache; a no-op until an image has been shown. Main thread only. */
    @Override
    public void clearMemoryCache() {
        Context context = lastContext == null ? null : lastContext.get();
        if (context != null) {
            Glide.get(context).clearMemory();
        }
    }
}
