package com.quanomex.Quanomex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * App settings kept in one SharedPreferences file.
 */
public class S {
    private static final String PREFS = "quanomex_settings";
    /** Time (ms) the chat history was last read; the login session's time gap starts from it. */
    private static final String KEY_TIMES = "times";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The int under key, 0 when unset. */
    public static int getInt(Context context, String key) {
        try {
            return prefs(context).getInt(key, 0);
        } catch (ClassCastException e) {
            return (int) prefs(context).getLong(key, 0);
        }
    }

    public static void set(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void set(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * The Serializable object stored under key as Base64 of its Java serialization; null when
     * absent or unreadable.
     */
    public static Object readObject(Context context, String key) {
        String encoded = prefs(context).getString(key, null);
        if (encoded == null || encoded.isEmpty()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT)));
            return in.readObject();
        } catch (Exception e) {
            Log.w("S", "readObject " + key, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Stores the object under key as Base64 of its Java serialization, as readObject reads it. */
    public static void saveObject(Context context, String key, Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            prefs(context).edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
        } catch (IOException e) {
            Log.w("S", "saveObject " + key, e);
        }
    }

    /** Forgets the session's last history-read time (on logout). */
    public static void clearLoginTimeGap(Context context) {
        prefs(context).edit().remove(KEY_TIMES).apply();
    }
}
