package com.gardeno.weight;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide switch: a rounded track with a round knob that slides to the right when open. A tap
 * toggles it; every change of state, by tap or by setState, is reported through SlideListener.
 */
public class ToggleButton extends View {

    /** Told when the switch becomes open or closed. */
    public interface SlideListener {
        void open();

        void close();
    }

    private static final int COLOR_ON = Color.parseColor("#4cd964");
    private static final int COLOR_OFF = Color.parseColor("#e5e5e5");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mOpen;
    /** 0 = knob at the left (closed), 1 = knob at the right (open). */
    private float mFraction;
    private ValueAnimator mAnimator;
    private SlideListener mListener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setSlideListener(SlideListener listener) {
        mListener = listener;
    }

    /** Sets the switch without animation and tells the listener. */
    public void setState(boolean open) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mOpen = open;
        mFraction = open ? 1f : 0f;
        invalidate();
        notifyListener();
    }

    private void notifyListener() {
        if (mListener != null) {
            if (mOpen) {
                mListener.open();
            } else {
                mListener.close();
            }
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        mOpen = !mOpen;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mFraction, mOpen ? 1f : 0f);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
        notifyListener();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (50 * density), widthMeasureSpec);
        int h = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2;
        mRect.set(left, top, left + w, top + h);
        mPaint.setColor(blend(COLOR_OFF, COLOR_ON, mFraction));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        float inset = Math.max(1f, h / 15);
        float knobRadius = radius - inset;
        float cx = left + radius + (w - 2 * radius) * mFraction;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, knobRadius, mPaint);
    }

    private static int blend(int from, int to, float f) {
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        return Color.rgb(r, g, b);
    }
}
