package com.gardeno.io;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /** Creates the directory and any missing parents; an existing one is left alone. */
    public static void createDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "createDirectory failed: " + path);
        }
    }

    /**
     * Copies src to dstPath, creating its parent directories, and returns dstPath. When the copy
     * fails, src is returned so the caller still holds a readable file.
     */
    public static String copyFile(String src, String dstPath) {
        File dst = new File(dstPath);
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
            return dst.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "copyFile " + src + " -> " + dstPath, e);
            return src;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
