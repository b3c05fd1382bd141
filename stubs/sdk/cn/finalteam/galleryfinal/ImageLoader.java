// Stand-in for GalleryFinal 1.4.x cn.finalteam.galleryfinal.ImageLoader: how the gallery shows a
// local image in an ImageView (the app plugs in Glide).
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Activity activity, String path, ImageView imageView, Drawable defaultDrawable, int width, int height);

    void clearMemoryCache();
}
