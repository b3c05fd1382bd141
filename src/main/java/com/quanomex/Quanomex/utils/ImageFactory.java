package com.quanomex.Quanomex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.quanomex.Quanomex.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture cropping (system crop screen), compression before upload and bitmap shaping.
 */
public class ImageFactory {
    private static final String TAG = "ImageFactory";
    /** Longest side of a compressed upload. */
    private static final int MAX_SIDE = 1280;

    /** Where the last crop writes its result; read it in onActivityResult. */
    public static File cacheFile;

    /** Free-form crop. */
    public static void ImageCROP(Activity activity, String path, int requestCode) {
        crop(activity, path, requestCode, 0, 0);
    }

    public static void ImageSquareCROP(Activity activity, String path, int requestCode) {
        crop(activity, path, requestCode, 1, 1);
    }

    public static void Image43CROP(Activity activity, String path, int requestCode) {
        crop(activity, path, requestCode, 4, 3);
    }

    public static void Image53CROP(Activity activity, String path, int requestCode) {
        crop(activity, path, requestCode, 5, 3);
    }

    private static void crop(Activity activity, String path, int requestCode, int aspectX, int aspectY) {
        if (path == null) {
            return;
        }
        // The crop screen belongs to another app, so the output goes to shared storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "quanomexCache/crop");
        dir.mkdirs();
        cacheFile = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        if (aspectX > 0 && aspectY > 0) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
        }
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", Uri.fromFile(cacheFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no crop screen on this device", e);
        }
    }

    public static void delCacheFile() {
        if (cacheFile != null && cacheFile.exists()) {
            cacheFile.delete();
        }
        cacheFile = null;
    }

    /**
     * A JPEG copy of the picture at path scaled to at most MAX_SIDE pixels on its longer side, in
     * the app's image cache; the original file when it cannot be decoded or written.
     */
    public static File getImageFile(String path) {
        File src = new File(path);
        Bitmap bitmap = decodeScaled(path);
        File dir = new File(MyApplication.BASE_CACHE_DIR, MyApplication.DIR_IMAGE);
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + "_" + src.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
        return bitmap != null && saveJpeg(bitmap, out) ? out : src;
    }

    /** The picture at path scaled down to at most MAX_SIDE pixels on its longer side; null when it can't be decoded. */
    public static Bitmap decodeScaled(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) > MAX_SIDE * sample) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** Writes bitmap as JPEG to out and recycles it; false when the file can't be written. */
    public static boolean saveJpeg(Bitmap bitmap, File out) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (IOException e) {
            Log.e(TAG, "saveJpeg " + out, e);
            return false;
        } finally {
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The centered square of bitmap scaled to edgeLength x edgeLength. */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
        if (bitmap == null || edgeLength <= 0) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.min(w, h);
        Bitmap square = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, edgeLength, edgeLength, true);
    }

    /** A copy of bitmap with corners rounded by pixels. */
    public static Bitmap toRoundCornerImage(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
