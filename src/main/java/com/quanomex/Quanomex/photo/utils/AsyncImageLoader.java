/*
 * Decodes image files into drawables in the background and caches them in memory. loadDrawable
 * returns a cached drawable at once; otherwise it queues a decode on the shared ThreadPools pool
 * and returns null. The decode samples the file down toward the requested size and rotates it by
 * the angle CameraPhoto reads. It then caches the result under the path and posts it through a
 * Handler on the calling thread to the callback. width and height are instance fields set on every
 * call and read by the worker, so pending decodes use whatever size the latest call set.
 */
package com.quanomex.Quanomex.photo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

public class AsyncImageLoader {

    private static final String TAG = "AsyncImageLoader";

    /**
     * maxMemory() is expressed in kilobytes here. sizeOf returns each bitmap's size in kilobytes,
     * so the cache holds up to an eighth of the heap: a 256 MB heap gives 262144 / 8 = 32768 KB.
     */
    int MAXMEMONRY = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * LRU cache keyed by file path; least recently used drawables are evicted once the kilobyte
     * total passes the limit.
     */
    private LruCache<String, Drawable> imageCache;


    /**
     * Target size for decodes; overwritten on every loadDrawable call.
     */
    private int width;

    private int height;


    public AsyncImageLoader() {
        if(imageCache==null)
        {
            imageCache = new LruCache<String, Drawable>(MAXMEMONRY/8) {
                @Override
                protected int sizeOf(String key, Drawable value) {
                    if (value instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) value).getBitmap();
                        if (bitmap != null)
                            return Math.max(1, bitmap.getByteCount() / 1024);
                    }
                    return 1;
                }
            };
        }

    }

    /**
     * 加载图片，先从内存缓存中获取，如果没有，开启线程从文件中解码图片并存入内存缓存，
     * 加载完成后通过回调显示到imageView上
     *
     * @param imageUrl
     *            图片的文件路径
     * @param imageCallback
     *            回调接口
     * @return 返回内存中缓存的图片，没有缓存时返回null
     */
    public Drawable loadDrawable(final String imageUrl, final ImageView imageView,int width,int height,
                                 final ImageCallback imageCallback) {

        this.width = width;
        this.height = height;

        // A null path and an empty path share one cache key.
        final String key =  (imageUrl == null || imageUrl.length() == 0) ? "" : imageUrl;
        if (imageCache.get(key) != null)
            // 如果缓存中已经存在了该图片资源，则直接获取缓存中的图片资源
        {
            Drawable cacheDrawable = imageCache.get(key);
            if (cacheDrawable != null)
                return cacheDrawable;
        }


        // Created on the calling thread, which must have a Looper (normally the main thread);
        // otherwise new Handler() throws. This is what moves the callback back onto that thread.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message message) {
                try {
                    // Exceptions thrown by the callback are printed and swallowed.
                    imageCallback.imageLoaded((Drawable) message.obj, imageView, imageUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ThreadPools.execute(new Runnable() {

            public void run() {
                try {
                    // For a null path nothing is decoded and no message is sent, so the callback
                    // never runs.
                    if (imageUrl != null) {
                        Drawable drawable = loadImageFromUrl(imageUrl);
                        // Only successful decodes are cached; a null result is still posted, so
                        // the callback can receive null.
                        if (drawable != null)
                            imageCache.put(key, drawable);
                        final Message message = handler.obtainMessage(0, drawable);
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
        // Null means "not cached yet"; the image arrives later through the callback.
        return null;

    }

    public Drawable loadImageFromUrl(String url) {
        // Uses the width and height fields as they stand when the worker runs.
        Bitmap bitmap = decodeSampledBitmapFromFile(url, width, height);

        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }

    // 清理内存缓存
    public void cleanMemoryCCache() {
        imageCache.evictAll();
    }

    /**
     * 根据视图的宽高来获取图片的缩放比
     *
     * @param filename
     *            图片路径
     * @param reqWidth
     *            视图宽度
     * @param reqHeight
     *            视图的高度
     * @return
     */
    public static Bitmap decodeSampledBitmapFromFile(String filename,
                                                     int reqWidth, int reqHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filename, options);

        // Second pass decodes for real at the computed sample size.
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        options.inJustDecodeBounds = false;

        Bitmap bitmap = null;
        try {
            int degree = CameraPhoto.readPictureDegree(filename);
            if (degree != 0) {
                bitmap = BitmapFactory.decodeFile(filename, options);
                bitmap = CameraPhoto.rotaingPic(degree, bitmap);
            } else {
                bitmap = BitmapFactory.decodeFile(filename, options);
            }
        } catch (OutOfMemoryError e) {

        }
        // Null when the file cannot be decoded or decoding ran out of memory.
        return bitmap;
    }

    /**
     * 计算图片的缩放值
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Divides the shorter side by its target. 4000x3000 to 115x115 gives round(3000/115) = 26;
        // a portrait 1080x1920 gives round(1080/115) = 9. Small results such as round(50/115) = 0
        // are treated as 1 by BitmapFactory.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;

    }

    /**
     * 回调接口
     */
    public interface ImageCallback {
        /**
         * Called on the loadDrawable caller's thread with the decoded drawable, or null if
         * decoding failed.
         */
        public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
    }

}
