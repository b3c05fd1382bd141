package com.gardeno.tool;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;
import com.gardeno.io.FileUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Image display (gif aware), content-uri resolving and saving a picture to the gallery.
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";
    private static final Map<ImageView, WeakReference<Request>> REQUESTS = new WeakHashMap<ImageView, WeakReference<Request>>();

    /**
     * Shows url in view; a ".gif" url plays as an animation. Glide keeps the downloaded source in
     * its own disk cache, so cacheDir and fileName (a per-call name chosen by the callers) are not
     * needed to store it.
     */
    public static void displayImage(String url, String cacheDir, String fileName, ImageView view) {
        displayImage(url, cacheDir, fileName, view, 0, 0);
    }

    /** As above, decoded at width x height when both are positive. */
    public static void displayImage(String url, String cacheDir, String fileName, ImageView view, int width, int height) {
        if (view == null) {
            return;
        }
        // Glide keeps its request in the view's tag, where some callers keep their own (a video's URL): theirs is
        // set aside for the call and put back.
        Object tag = view.getTag();
        if (!(tag instanceof Request)) {
            WeakReference<Request> previous = REQUESTS.get(view);
            view.setTag(previous != null ? previous.get() : null);
        }
        Context context = view.getContext();
        boolean sized = width > 0 && height > 0;
        if (url != null && url.toLowerCase().endsWith(".gif")) {
            if (sized) {
                Glide.with(context).load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).override(width, height).into(view);
            } else {
                Glide.with(context).load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
            }
        } else {
            if (sized) {
                Glide.with(context).load(url).override(width, height).into(view);
            } else {
                Glide.with(context).load(url).into(view);
            }
        }
        if (tag != null && !(tag instanceof Request)) {
            REQUESTS.put(view, new WeakReference<Request>((Request) view.getTag()));
            view.setTag(tag);
        } else {
            REQUESTS.remove(view);
        }
    }

    /**
     * Downloads url in the background into the public Pictures folder as
     * "&lt;now&gt;&lt;suffix&gt;", tells the media scanner, and toasts the result.
     */
    public static void saveBitmap(final Context context, final String url, final String suffix) {
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg;
                try {
                    File src = Glide.with(app).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    FileUtil.createDirectory(dir.getAbsolutePath());
                    File dst = new File(dir, System.currentTimeMillis() + suffix);
                    String saved = FileUtil.copyFile(src.getAbsolutePath(), dst.getAbsolutePath());
                    if (dst.getAbsolutePath().equals(saved)) {
                        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dst)));
                        msg = "图片已保存至" + dst.getAbsolutePath();
                    } else {
                        msg = "保存失败";
                    }
                } catch (Exception e) {
                    Log.e(TAG, "saveBitmap " + url, e);
                    msg = "保存失败";
                }
                final String text = msg;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /** The file path behind a picked image's uri (file, media or documents uri); null if unknown. */
    @TargetApi(19)
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(authority)) {
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (Exception e) {
            Log.w(TAG, "getDataColumn " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
