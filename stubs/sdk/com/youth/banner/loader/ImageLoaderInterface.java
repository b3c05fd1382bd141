// Stand-in for banner 1.4.x com.youth.banner.loader.ImageLoaderInterface: makes a page view and
// loads one image path into it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface ImageLoaderInterface<T extends View> extends Serializable {
    void displayImage(Context context, Object path, T view);

    T createImageView(Context context);
}
