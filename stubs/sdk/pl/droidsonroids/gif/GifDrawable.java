// Stand-in for android-gif-drawable (pl.droidsonroids.gif.GifDrawable), whose real decoder is a
// native library. This one shows the GIF's first frame, decoded with BitmapFactory; a file that
// does not decode throws IOException, as the library does.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(File file) throws IOException {
        super(Resources.getSystem(), decode(file));
    }

    private static Bitmap decode(File file) throws IOException {
        if (file == null || !file.isFile()) {
            throw new IOException("no such file: " + file);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("cannot decode " + file);
        }
        return bitmap;
    }
}
