package com.quanomex.Quanomex.photo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.quanomex.Quanomex.utils.ImageFactory;

import java.io.File;
import java.io.IOException;

/**
 * Taking a photo with the camera app into uphandpath + "temp.png", then reading its rotation and
 * compressing it for upload.
 */
public class CameraPhoto {
    private static final String TAG = "CameraPhoto";
    /** Longest side of a compressed photo. */

    /** Directory of the camera shot; the camera app writes there, so it is on shared storage. */
    public static String uphandpath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "quanomexCache" + File.separator + "photo" + File.separator;
    /** The camera shot, set by CreateImageFile. */
    public static File pngFile;

    /** Makes the photo directory and points pngFile at uphandpath/temp.png. */
    public static void CreateImageFile() {
        File dir = new File(uphandpath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        pngFile = new File(dir, "temp.png");
    }

    /** Opens the camera app writing its shot to pngFile; the result arrives with requestCode. */
    public static void launchCamera(Activity activity, int requestCode) {
        if (pngFile == null) {
            CreateImageFile();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pngFile));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no camera app", e);
        }
    }

    /** Deletes the last camera shot. */
    public static void deleteFile() {
        File shot = pngFile != null ? pngFile : new File(uphandpath, "temp.png");
        if (shot.exists()) {
            shot.delete();
        }
    }

    /** The clockwise rotation (0, 90, 180, 270) recorded in the picture's EXIF data. */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** bitmap rotated by angle degrees (null stays null). */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        if (bitmap == null || angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Same as rotaingImageView, releasing the source bitmap when a new one was made. */
    public static Bitmap rotaingPic(int angle, Bitmap bitmap) {
        Bitmap rotated = rotaingImageView(angle, bitmap);
        if (rotated != bitmap && bitmap != null) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Writes srcPath, scaled as ImageFactory.decodeScaled does and turned upright, as JPEG to
     * uphandpath + fileName + ".jpg" and returns that path; srcPath when it cannot be decoded.
     */
    public static String compressPhoto(Context context, String fileName, String srcPath) {
        Bitmap bitmap = ImageFactory.decodeScaled(srcPath);
        if (bitmap == null) {
            return srcPath;
        }
        File dir = new File(uphandpath);
        dir.mkdirs();
        File out = new File(dir, fileName + ".jpg");
        return ImageFactory.saveJpeg(rotaingPic(readPictureDegree(srcPath), bitmap), out) ? out.getAbsolutePath() : srcPath;
    }
}
