// Stand-in for LargeImageView 1.1.x com.shizhefei.view.largeimage.factory.BitmapDecoderFactory:
// a source of one image that can report its size and decode it subsampled.
package com.shizhefei.view.largeimage.factory;

import android.graphics.Bitmap;

import java.io.IOException;

public interface BitmapDecoderFactory {
    /** The image's {width, height} in pixels. */
    int[] getImageInfo() throws IOException;

    /** The image decoded at 1/inSampleSize of its size (inSampleSize a power of 2). */
    Bitmap decode(int inSampleSize) throws IOException;
}
