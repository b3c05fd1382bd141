/*
 * Produces video thumbnails and keeps them per instance in an in-memory cache of soft references
 * keyed by URL. loadBitmap returns a cached bitmap straight away. Otherwise it returns null,
 * builds the thumbnail on a new thread and hands it back to the caller's thread through a Handler
 * that calls ImageCallback.imageLoaded. The type argument picks a MediaMetadataRetriever frame (1)
 * or a ThumbnailUtils thumbnail cropped to 100 by 100 (2).
 */
package com.quanomex.Quanomex.studyhall;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MyVideoThumbLoader {

    /**
     * Soft references let the system reclaim bitmaps under memory pressure; a cleared entry counts
     * as a miss and is rebuilt. Access is synchronized because the loader thread writes while
     * callers read.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

    public Bitmap loadBitmap(final String imageUrl, final ImageView imageView, final int type, final ImageCallback imageCallback) {
        String url = "";
        // Null and empty URLs both map to the same key.
        if (imageUrl != null && imageUrl.length() != 0) {
            url = imageUrl;
        }
        final String key = url;
        SoftReference<Bitmap> softReference;
        synchronized (imageCache) {
            softReference = imageCache.get(key);
        }
        if (softReference != null) {
            Bitmap bitmap = softReference.get();
            if (bitmap != null) {
                return bitmap;
            }
        }
        // Created on the calling thread, which therefore needs a Looper, such as the UI thread;
        // imageLoaded then runs on that thread.
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                try {
                    imageCallback.imageLoaded((Bitmap) message.obj, imageView, imageUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread() {
            public void run() {
                try {
                    Bitmap bm = null;
                    // A null URL sends no message, so the callback never fires. An unknown type or
                    // a failed extraction still sends a message, carrying a null bitmap.
                    if (imageUrl != null) {
                        switch (type) {
                            case 1:
                                bm = createVideoThumbnail(imageUrl, 200, 150);
                                break;
                            case 2:
                                bm = getVideoThumbnail(imageUrl, 100, 100, MediaStore.Images.Thumbnails.MINI_KIND);
                                break;
                            default:
                                break;
                        }
                        // Only non-null results are cached, so a URL that failed is tried again on
                        // the next call.
                        if (bm != null) {
                            synchronized (imageCache) {
                                imageCache.put(key, new SoftReference<Bitmap>(bm));
                            }
                        }
                        Message message = handler.obtainMessage(0, bm);
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // Null here means the result is pending and will arrive through imageCallback.
        return null;
    }

    @TargetApi(14)
    private Bitmap createVideoThumbnail(String url, int width, int height) {
        Bitmap bitmap = null;
        int kind = MediaStore.Images.Thumbnails.MINI_KIND;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Errors from the data source or the frame extraction are swallowed and leave bitmap null;
        // release runs either way.
        try {
            if (Build.VERSION.SDK_INT >= 14)
                retriever.setDataSource(url, new HashMap<String, String>());
            else
                retriever.setDataSource(url);
            bitmap = retriever.getFrameAtTime(1);   //可根据具体的视频链接和网速去设置取的帧
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
            }
        }
        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    public Bitmap getVideoThumbnail(String videoPath, int width, int height,
                                    int kind) {
        // 获取视频的缩略图
        Bitmap bitmap = null;
        // Returns null when ThumbnailUtils can't produce a thumbnail; otherwise the frame is
        // scaled and center-cropped to width by height, and the full-size bitmap is recycled.
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null) {
            return null;
        }
        System.out.println("w" + bitmap.getWidth());
        System.out.println("h" + bitmap.getHeight());
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Receives the bitmap, which may be null, together with the same view and URL that were passed
     * to loadBitmap.
     */
    public interface ImageCallback {
        public void imageLoaded(Bitmap imageDrawable, ImageView imageView, String imageUrl);
    }
}
