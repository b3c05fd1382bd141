// Stand-in for LargeImageView 1.1.x (com.shizhefei.view.largeimage.LargeImageView, not served by
// any registry). Instead of decoding tiles it decodes the whole image once, subsampled to about
// twice the view's size, and shows it fitted to the view. Pinch and double tap zoom between the
// minimum and maximum scale (1x..4x of the fitted size unless the CriticalScaleValueHook says
// otherwise), drag pans a zoomed image, and tap / long press reach the click and long-click
// listeners.
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.shizhefei.view.largeimage.factory.BitmapDecoderFactory;

import java.io.IOException;

public class LargeImageView extends View {
    private static final float SUGGEST_MIN_SCALE = 1, SUGGEST_MAX_SCALE = 4;

    public interface CriticalScaleValueHook {
        float getMinScale(LargeImageView largeImageView, int imageWidth, int imageHeight, float suggestMinScale);

        float getMaxScale(LargeImageView largeImageView, int imageWidth, int imageHeight, float suggestMaxScale);
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private BitmapDecoderFactory factory;
    private CriticalScaleValueHook hook;
    private Bitmap bitmap;
    private int imageWidth, imageHeight;
    private float minScale = SUGGEST_MIN_SCALE, maxScale = SUGGEST_MAX_SCALE;
    private float scale = 1;
    private float offsetX, offsetY;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScale(scale > minScale ? minScale : Math.min(maxScale, minScale * 2));
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                offsetX -= dx;
                offsetY -= dy;
                clampOffsets();
                invalidate();
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setImage(BitmapDecoderFactory factory) {
        this.factory = factory;
        bitmap = null;
        load();
    }

    public void setCriticalScaleValueHook(CriticalScaleValueHook hook) {
        this.hook = hook;
        if (bitmap != null) {
            updateScaleLimits();
            setScale(minScale);
        }
    }

    private void load() {
        if (factory == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        try {
            int[] info = factory.getImageInfo();
            imageWidth = info[0];
            imageHeight = info[1];
            int sample = 1;
            while (imageWidth / (sample * 2) >= getWidth() * 2 && imageHeight / (sample * 2) >= getHeight() * 2) {
                sample *= 2;
            }
            bitmap = factory.decode(sample);
        } catch (IOException | OutOfMemoryError e) {
            bitmap = null;
        }
        updateScaleLimits();
        offsetX = offsetY = 0;
        setScale(minScale);
    }

    private void updateScaleLimits() {
        minScale = hook == null ? SUGGEST_MIN_SCALE : hook.getMinScale(this, imageWidth, imageHeight, SUGGEST_MIN_SCALE);
        maxScale = hook == null ? SUGGEST_MAX_SCALE : hook.getMaxScale(this, imageWidth, imageHeight, SUGGEST_MAX_SCALE);
        maxScale = Math.max(minScale, maxScale);
    }

    private void setScale(float s) {
        scale = Math.max(minScale, Math.min(maxScale, s));
        clampOffsets();
        invalidate();
    }

    /** Size of the image on screen at scale 1: fitted inside the view. */
    private float fitScale() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return 0;
        }
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    private void clampOffsets() {
        float f = fitScale() * scale;
        float maxX = bitmap == null ? 0 : Math.max(0, (bitmap.getWidth() * f - getWidth()) / 2);
        float maxY = bitmap == null ? 0 : Math.max(0, (bitmap.getHeight() * f - getHeight()) / 2);
        offsetX = Math.max(-maxX, Math.min(maxX, offsetX));
        offsetY = Math.max(-maxY, Math.min(maxY, offsetY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap == null) {
            load();
        } else {
            clampOffsets();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        float f = fitScale() * scale;
        matrix.setScale(f, f);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * f) / 2 + offsetX, (getHeight() - bitmap.getHeight() * f) / 2 + offsetY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleGestures.onTouchEvent(event);
        if (!scaleGestures.isInProgress()) {
            handled |= gestures.onTouchEvent(event);
        }
        return handled || super.onTouchEvent(event);
    }

    /** Lets a surrounding ViewPager page only when the image is panned to that edge. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        float f = fitScale() * scale;
        float maxX = bitmap == null ? 0 : Math.max(0, (bitmap.getWidth() * f - getWidth()) / 2);
        return direction > 0 ? offsetX > -maxX : offsetX < maxX;
    }
}
