package com.quanomex.Quanomex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row of five stars, the first "star" of them filled. When clickable, touching or sliding over
 * the row sets the number of stars and reports it through OnRatingChangeListener.
 */
public class RatingBar extends View {

    /** Told when the user changes the number of stars. */
    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    private static final int STAR_COUNT = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    private final float mStarSize;
    private final float mGap;
    private int mStarNum;
    private OnRatingChangeListener mListener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mStarSize = 22 * density;
        mGap = 6 * density;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        mListener = listener;
    }

    /** Fills the first star stars (0 to 5). */
    public void setStar(int star) {
        mStarNum = Math.max(0, Math.min(STAR_COUNT, star));
        invalidate();
    }

    private float starSize() {
        float fit = (getWidth() - getPaddingLeft() - getPaddingRight() - mGap * (STAR_COUNT - 1)) / STAR_COUNT;
        float size = Math.min(mStarSize, getHeight() - getPaddingTop() - getPaddingBottom());
        return fit > 0 ? Math.min(size, fit) : size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (mStarSize * STAR_COUNT + mGap * (STAR_COUNT - 1)) + getPaddingLeft() + getPaddingRight();
        int h = (int) mStarSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable() || !isEnabled()) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float step = starSize() + mGap;
            int star = (int) Math.ceil((event.getX() - getPaddingLeft()) / step);
            star = Math.max(1, Math.min(STAR_COUNT, star));
            if (star != mStarNum) {
                setStar(star);
                if (mListener != null) {
                    mListener.onRatingChange(star);
                }
            }
            if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = starSize();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + mGap);
            buildStar(left + size / 2, top + size / 2, size / 2);
            mPaint.setColor(i < mStarNum ? Color.parseColor("#ffb400") : Color.parseColor("#e0e0e0"));
            canvas.drawPath(mStar, mPaint);
        }
    }

    private void buildStar(float cx, float cy, float outer) {
        float inner = outer * 0.4f;
        mStar.reset();
        for (int i = 0; i < 10; i++) {
            float r = i % 2 == 0 ? outer : inner;
            double angle = Math.toRadians(-90 + 36 * i);
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                mStar.moveTo(x, y);
            } else {
                mStar.lineTo(x, y);
            }
        }
        mStar.close();
    }
}
