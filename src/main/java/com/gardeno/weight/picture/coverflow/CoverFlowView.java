package com.gardeno.weight.picture.coverflow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

/**
 * Endless cover flow: the adapter's images stand in a row, the one in the middle ("top image")
 * full size and its neighbours smaller and fainter. Dragging or flinging moves the row and it
 * always comes to rest with one image in the middle; tapping the middle image reports it.
 */
public class CoverFlowView extends View {

    /** Told about the resting top image, taps on it, and finished redraws. */
    public interface CoverFlowListener {
        void imageOnTop(CoverFlowView coverFlowView, int position, float left, float top, float right, float bottom);

        void topImageClicked(CoverFlowView coverFlowView, int position);

        void invalidationCompleted();
    }

    private static final int MAX_SIDE = 2;
    private static final float SCALE_STEP = 0.22f;

    private CoverFlowAdapter mAdapter;
    private CoverFlowListener mListener;
    /** Position (in items, unbounded) shown in the middle. */
    private float mOffset;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mRect = new RectF();
    private final RectF mTopRect = new RectF();
    private ValueAnimator mAnimator;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private float mDownX, mLastX;
    private boolean mMoved;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            stopAnimation();
            int count = count();
            mOffset = count == 0 ? 0 : mod(Math.round(mOffset), count);
            invalidate();
        }
    };

    public CoverFlowView(Context context) {
        this(context, null);
    }

    public CoverFlowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverFlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(CoverFlowAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        stopAnimation();
        mOffset = 0;
        invalidate();
    }

    public void setCoverFlowListener(CoverFlowListener listener) {
        mListener = listener;
    }

    /** Puts the image at position in the middle. */
    public void setSelection(int position) {
        stopAnimation();
        int count = count();
        mOffset = count == 0 ? 0 : mod(position, count);
        invalidate();
        notifyOnTop();
    }

    /** Index (within the adapter's count) of the image in the middle, or -1 when there is none. */
    public int getTopImageIndex() {
        int count = count();
        return count == 0 ? -1 : mod(Math.round(mOffset), count);
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    private static int mod(int a, int n) {
        int r = a % n;
        return r < 0 ? r + n : r;
    }

    private int sideCount() {
        return Math.min(MAX_SIDE, (count() - 1) / 2);
    }

    private float itemHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /** Horizontal distance between the centres of neighbouring images. */
    private float spacing() {
        return Math.max(1f, itemHeight() * 0.6f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (320 * density), widthMeasureSpec),
                resolveSize((int) (150 * density), heightMeasureSpec));
    }

    /** Fills mRect with where the image i sits, for the current offset; returns its scale. */
    private float place(int i, Bitmap bitmap) {
        float d = i - mOffset;
        float scale = Math.max(0.2f, 1f - SCALE_STEP * Math.abs(d));
        float h = itemHeight() * scale;
        float w = bitmap.getHeight() == 0 ? h : h * bitmap.getWidth() / bitmap.getHeight();
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f + d * spacing();
        float cy = getPaddingTop() + itemHeight() / 2f;
        mRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        if (count == 0 || getHeight() == 0) {
            return;
        }
        int center = Math.round(mOffset);
        int side = sideCount();
        // far images first so the nearer ones cover them
        for (int dist = side; dist >= 0; dist--) {
            for (int sign = -1; sign <= 1; sign += 2) {
                if (dist == 0 && sign > 0) {
                    break;
                }
                int i = center + sign * dist;
                Bitmap bitmap = mAdapter.getImage(mod(i, count));
                if (bitmap == null || bitmap.isRecycled()) {
                    continue;
                }
                float scale = place(i, bitmap);
                mPaint.setAlpha((int) (255 * Math.max(0.3f, scale)));
                canvas.drawBitmap(bitmap, null, mRect, mPaint);
                if (dist == 0) {
                    mTopRect.set(mRect);
                }
            }
        }
        if (mListener != null && (mAnimator == null || !mAnimator.isRunning())) {
            mListener.invalidationCompleted();
        }
    }

    private void notifyOnTop() {
        if (mListener == null || count() == 0) {
            return;
        }
        Bitmap bitmap = mAdapter.getImage(getTopImageIndex());
        if (bitmap != null && getHeight() > 0) {
            place(Math.round(mOffset), bitmap);
        } else {
            mRect.setEmpty();
        }
        mListener.imageOnTop(this, getTopImageIndex(), mRect.left, mRect.top, mRect.right, mRect.bottom);
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /** Moves the row so that image target rests in the middle. */
    private void settleTo(float target) {
        stopAnimation();
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration((long) Math.min(600, 150 + 150 * Math.abs(target - mOffset)));
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCancelled) {
                    return;
                }
                int count = count();
                mOffset = count == 0 ? 0 : mod(Math.round(mOffset), count);
                invalidate();
                notifyOnTop();
            }
        });
        mAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                mDownX = mLastX = event.getX();
                mMoved = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mMoved && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mMoved = true;
                }
                if (mMoved) {
                    mOffset -= (event.getX() - mLastX) / spacing();
                    invalidate();
                }
                mLastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    if (mTopRect.contains(event.getX(), event.getY())) {
                        if (mListener != null) {
                            mListener.topImageClicked(this, getTopImageIndex());
                        }
                    } else {
                        float d = (event.getX() - getWidth() / 2f) / spacing();
                        settleTo(Math.round(mOffset + d));
                    }
                } else {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    float extra = Math.max(-3f, Math.min(3f, -velocity / (spacing() * 4)));
                    settleTo(Math.round(mOffset + extra));
                }
                recycleTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settleTo(Math.round(mOffset));
                recycleTracker();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void recycleTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
