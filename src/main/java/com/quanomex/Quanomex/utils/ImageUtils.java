package com.quanomex.Quanomex.utils;

import android.graphics.Bitmap;

/**
 * Bitmap shaping.
 */
public class ImageUtils {

    /** A copy of bitmap with corners rounded by roundPx pixels. */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        return ImageFactory.toRoundCornerImage(bitmap, Math.round(roundPx));
    }
}
