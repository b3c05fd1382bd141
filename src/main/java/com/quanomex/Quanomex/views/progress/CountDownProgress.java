package com.quanomex.Quanomex.views.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Count-down ring: progress and max are in milliseconds. The elapsed part is drawn as an arc from
 * the top and the remaining time (max - progress) is written in the middle as mm:ss.
 */
public class CountDownProgress extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private long mMax = 100;
    private long mProgress;

    public CountDownProgress(Context context) {
        this(context, null);
    }

    public CountDownProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(6 * density);
        mRingPaint.setColor(Color.parseColor("#eeeeee"));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(6 * density);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(Color.parseColor("#f96268"));
        mTextPaint.setColor(Color.parseColor("#333333"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(24 * density);
    }

    public void setMax(long max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(long progress) {
        mProgress = Math.max(0, progress);
        invalidate();
    }

    public long getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mRingPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        mOval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(mOval, mRingPaint);
        if (mMax > 0) {
            float sweep = 360f * Math.min(mProgress, mMax) / mMax;
            canvas.drawArc(mOval, -90, sweep, false, mArcPaint);
        }
        long remain = Math.max(0, mMax - mProgress) / 1000;
        String text = String.format(Locale.US, "%02d:%02d", remain / 60, remain % 60);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, mTextPaint);
    }
}
