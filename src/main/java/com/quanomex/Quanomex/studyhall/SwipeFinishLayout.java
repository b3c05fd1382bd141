/*
 * Lets a drag to the right move the parent view and dismiss it. setTouchView makes this the touch
 * listener of a child view; onTouch scrolls mParent, captured in onLayout, by each horizontal move
 * once the drag passes the touch slop. On release, a parent shifted past half of mWidth is
 * animated off through mScroller and computeScroll, and then the OnSwipeFinishListener is called;
 * otherwise it animates back to 0. When the child is an AbsListView, a horizontal slide sends the
 * list a cancel event, and other events are passed on to the list.
 */
package com.quanomex.Quanomex.studyhall;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class SwipeFinishLayout extends RelativeLayout implements View.OnTouchListener {

    /**
     * mTempX is the raw x of the previous event; mTouchSpacing is previous minus current, so a
     * 20px move to the right gives -20.
     */
    private int mTempX, mTouchSpacing;
    private int mTouchDownX, mTouchDownY;
    private ViewGroup mParent;
    private int mWidth;
    private boolean isSlide;
    private Scroller mScroller;
    private OnSwipeFinishListener mListener;
    private boolean isSlideFinish;
    private View mTouchView;
    /**
     * System touch slop, used for both the horizontal start threshold and the vertical limit.
     */
    private int mSmailSlop;

    public SwipeFinishLayout(Context context) {
        super(context);
        mSmailSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
    }

    public SwipeFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSmailSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
    }

    public SwipeFinishLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSmailSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // Scrolling acts on the parent, so mParent and mWidth must be set here by a layout
            // pass before onTouch can move or measure anything.
            mParent = (ViewGroup) getParent();
            mWidth = getWidth();
        }
    }

    /**
     * ACTION_DOWN 记录按下的xy坐标，用于区分滑动和点击。
     * ACTION_MOVE 横向移动超过阈值且纵向未超过阈值时设置滑动状态，若为listview类型的View则向其发送取消事件；
     * 向右滑动时带动父View滚动。
     * ACTION_UP 滑动距离超过当前宽度一半则设置结束状态并执行scrollToRight，否则复位。
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean event_ = true;
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mTempX = mTouchDownX = (int) event.getRawX();
                mTouchDownY = (int) event.getRawY();
                Log.e("move", "按下的X位置" + mTouchDownX);
                break;

            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getRawX();
                mTouchSpacing = mTempX - x;
                mTempX = x;
                // A slide begins only with horizontal travel beyond slop and vertical travel
                // within it; once set, isSlide stays true until UP or CANCEL.
                if (Math.abs(x - mTouchDownX) > mSmailSlop && Math.abs((int) event.getRawY() - mTouchDownY) < mSmailSlop) {
                    isSlide = true;
                    if (isAbsListView()) {
                        MotionEvent cancle = MotionEvent.obtain(event);
                        //指针索引放入高位，与ACTION_CANCEL组合成取消事件
                        cancle.setAction(event.getActionIndex() << 8 | MotionEvent.ACTION_CANCEL);
                        v.onTouchEvent(cancle);
                    }
                }
                // Scrolling happens only while the finger is right of the down point; scrollBy
                // with a negative spacing lowers scrollX, which moves the content right.
                if ((x - mTouchDownX >= 0)) {
                    if (isSlide && !isAbsListView()) {
                        mParent.scrollBy(mTouchSpacing, 0);
                    } else if (isSlide && isAbsListView()) {
                        mParent.scrollBy(mTouchSpacing, 0);
                        // Returning here keeps this move event from reaching the list at the end
                        // of the method.
                        return true;
                    }
                }
                Log.e("move", "滑动的距离" + x);
                break;
            case MotionEvent.ACTION_CANCEL:
                isSlide = false;
                isSlideFinish = false;
                scrollToOrigin();
                break;
            case MotionEvent.ACTION_UP:
                isSlide = false;
                // scrollX is negative while shifted right: with mWidth 1080 the cut-off is -540,
                // so a release at -600 finishes and one at -400 snaps back.
                if (mParent.getScrollX() <= -mWidth / 2) {
                    isSlideFinish = true;
                    scrollToRight();
                } else {
                    scrollToOrigin();
                    isSlideFinish = false;
                }
                break;
        }

        // For list views the list still receives each event, and its result is returned; other
        // views always report the event as consumed.
        if (isAbsListView()) {
            event_ = v.onTouchEvent(event);
        }

        return event_;
    }

    public void setTouchView(View view) {
        this.mTouchView = view;
        this.mTouchView.setOnTouchListener(this);
    }

    /**
     * 通过mScroller类带动VIEW执行view的缓慢进出
     * 滑动结束判断完成动作 mListener.onSwipeFinish();
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mParent.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
            // The listener fires only once the animation has ended and only after scrollToRight,
            // because scrollToOrigin runs with isSlideFinish false.
            if (mScroller.isFinished() && mListener != null && isSlideFinish) {
                mListener.onSwipeFinish();
            }
        }
    }

    /**
     * View向右滑出的主要方法
     */
    private void scrollToRight() {
        // Example: mWidth 1080 and scrollX -600 give delta 480 and dx -479, so the parent ends at
        // -1079 after 480 ms.
        final int delta = mWidth + mParent.getScrollX();
        mScroller.startScroll(mParent.getScrollX(), 0, -delta + 1, 0,
                Math.abs(delta));
        postInvalidate();
    }

    /**
     * View复位的主要方法
     */
    private void scrollToOrigin() {
        // Scrolls by -scrollX back to 0, lasting one millisecond per pixel of distance.
        final int delta = mParent.getScrollX();
        mScroller.startScroll(mParent.getScrollX(), 0, -delta, 0,
                Math.abs(delta));
        postInvalidate();
    }

    public void setOnSwipeFinishListener(OnSwipeFinishListener listener) {
        this.mListener = listener;
    }

    private boolean isAbsListView() {
        return (mTouchView instanceof AbsListView);
    }

    public interface OnSwipeFinishListener {
        void onSwipeFinish();
    }

}
