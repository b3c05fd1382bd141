package com.quanomex.Quanomex.Constants;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Universal Image Loader options for rounded pictures (avatars) with one placeholder for loading,
 * empty url and failure.
 */
public class ImageLoadRoundUtils {

    /**
     * @param defaultResId placeholder drawable
     * @param cornerRadius corner radius in dp; a radius of half the view size or more gives a circle
     */
    public static DisplayImageOptions getDisplayImageOptions(Context context, int defaultResId, int cornerRadius) {
        int radiusPx = (int) (cornerRadius * context.getResources().getDisplayMetrics().density + 0.5f);
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(radiusPx))
                .build();
    }
}
