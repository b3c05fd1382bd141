// Stand-in for GalleryFinal 1.4.x (cn.finalteam.galleryfinal.GalleryFinal, not served by any
// registry). There is no gallery UI here: each open* call starts the system image picker (or the
// camera) from the activity in front, through a headless fragment that receives the result, copies
// the picked images into the app's cache folder and reports their paths to the callback on the
// main thread. If nothing can handle the request, onHanlderFailure is called with a message.
// A cancelled pick reports nothing, as in the library.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {
    private static final String FRAGMENT_TAG = "cn.finalteam.galleryfinal.pick";

    private static CoreConfig coreConfig;
    private static WeakReference<Activity> frontActivity = new WeakReference<>(null);
    // The request in flight (one at a time, as in the library).
    private static int pendingRequestCode;
    private static int pendingMaxSize;
    private static OnHanlderResultCallback pendingCallback;
    private static Uri pendingCameraUri;

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void init(CoreConfig config) {
        coreConfig = config;
        Context context = config.getContext();
        if (context instanceof Activity) {
            frontActivity = new WeakReference<>((Activity) context);
        }
        Context app = context == null ? null : context.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    frontActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (frontActivity.get() == activity) {
                        frontActivity = new WeakReference<>(null);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }
            });
        }
    }

    public static CoreConfig getCoreConfig() {
        return coreConfig;
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        openGallerySingle(requestCode, null, callback);
    }

    public static void openGallerySingle(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Activity activity = frontActivity.get();
        if (activity != null && intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        }
        start(requestCode, 1, intent, callback);
    }

    public static void openGalleryMuti(int requestCode, int maxSize, OnHanlderResultCallback callback) {
        if (maxSize <= 0) {
            callback.onHanlderFailure(requestCode, "maxSize must be positive");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSize > 1);
        start(requestCode, maxSize, intent, callback);
    }

    public static void openCamera(int requestCode, OnHanlderResultCallback callback) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        pendingCameraUri = null;
        Activity activity = frontActivity.get();
        if (activity != null) {
            // The camera writes the full picture to a new MediaStore entry; without one it returns
            // only a thumbnail in the "data" extra.
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                pendingCameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (RuntimeException e) {
                pendingCameraUri = null;
            }
            if (pendingCameraUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, pendingCameraUri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        start(requestCode, 1, intent, callback);
    }

    private static void start(int requestCode, int maxSize, Intent intent, OnHanlderResultCallback callback) {
        if (callback == null) {
            return;
        }
        if (coreConfig == null) {
            callback.onHanlderFailure(requestCode, "GalleryFinal is not initialized");
            return;
        }
        Activity activity = frontActivity.get();
        if (activity == null || activity.isFinishing()) {
            callback.onHanlderFailure(requestCode, "no activity to open the gallery from");
            return;
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            callback.onHanlderFailure(requestCode, "no app can provide a photo");
            return;
        }
        pendingRequestCode = requestCode;
        pendingMaxSize = maxSize;
        pendingCallback = callback;
        PickFragment fragment = new PickFragment();
        Bundle args = new Bundle();
        args.putParcelable("intent", intent);
        fragment.setArguments(args);
        android.app.FragmentManager fm = activity.getFragmentManager();
        Fragment old = fm.findFragmentByTag(FRAGMENT_TAG);
        android.app.FragmentTransaction tx = fm.beginTransaction();
        if (old != null) {
            tx.remove(old);
        }
        tx.add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /** Copies each picked image (or the camera thumbnail) to a cache file, then reports. */
    private static void deliver(final Context context, final List<Uri> uris, final Bitmap thumbnail) {
        final int requestCode = pendingRequestCode;
        final OnHanlderResultCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback == null) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PhotoInfo> photos = new ArrayList<>();
                String error = null;
                try {
                    File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
                    dir = new File(dir, "galleryfinal");
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    ContentResolver resolver = context.getContentResolver();
                    for (Uri uri : uris) {
                        File file = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
                        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                            if (in == null) {
                                throw new IOException("cannot read " + uri);
                            }
                            byte[] buf = new byte[8192];
                            for (int n; (n = in.read(buf)) > 0; ) {
                                out.write(buf, 0, n);
                            }
                        }
                        PhotoInfo info = new PhotoInfo();
                        info.setPhotoPath(file.getAbsolutePath());
                        photos.add(info);
                    }
                    if (thumbnail != null) {
                        File file = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
                        try (OutputStream out = new FileOutputStream(file)) {
                            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        }
                        PhotoInfo info = new PhotoInfo();
                        info.setPhotoPath(file.getAbsolutePath());
                        photos.add(info);
                    }
                    if (photos.isEmpty()) {
                        error = "no photo was picked";
                    }
                } catch (IOException | SecurityException e) {
                    error = "cannot read the picked photo: " + e.getMessage();
                }
                final String errorMsg = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorMsg != null) {
                            callback.onHanlderFailure(requestCode, errorMsg);
                        } else {
                            callback.onHanlderSuccess(requestCode, photos);
                        }
                    }
                });
            }
        }).start();
    }

    /** Headless fragment that starts the picker and receives its result. */
    public static class PickFragment extends Fragment {
        private static final int REQUEST_PICK = 0x4746;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                Intent intent = getArguments().getParcelable("intent");
                startActivityForResult(intent, REQUEST_PICK);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_PICK) {
                return;
            }
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            Uri cameraUri = pendingCameraUri;
            pendingCameraUri = null;
            if (resultCode != Activity.RESULT_OK) {
                if (cameraUri != null) {
                    activity.getContentResolver().delete(cameraUri, null, null);
                }
                pendingCallback = null;
                return;
            }
            List<Uri> uris = new ArrayList<>();
            Bitmap thumbnail = null;
            ClipData clip = data == null ? null : data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount() && uris.size() < pendingMaxSize; i++) {
                    if (clip.getItemAt(i).getUri() != null) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                }
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            } else if (cameraUri != null) {
                uris.add(cameraUri);
            } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                thumbnail = (Bitmap) data.getExtras().get("data");
            }
            deliver(activity.getApplicationContext(), uris, thumbnail);
        }
    }
}
