/*
 * A LinearLayout that slides its content sideways with a Scroller, switching between shown and
 * hidden on each beginScroll call; computeScroll then applies the animated offset frame by frame.
 */
package com.quanomex.Quanomex.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class SlideLinearLayout extends LinearLayout {
    private Scroller mScroller;
    private boolean ishow = false;
    private int distance;

    public SlideLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }


    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Both directions run the Scroller's x from 0. With distance 200, showing scrolls from
            // 0 to -200, and hiding maps 0..200 to -200..0 by subtracting distance.
            if (ishow)
                scrollTo(mScroller.getCurrX(), 0);
            else
                scrollTo(mScroller.getCurrX() - distance, 0);
            postInvalidate();
        }
    }

    public void beginScroll(Boolean isShow, int odistance, int duringTime) {
        distance = odistance;

        if (ishow == false) {
            mScroller.startScroll(0, 0, -distance, 0, duringTime);
            ishow = true;
        } else {
            mScroller.startScroll(0, 0, distance, 0, duringTime);
            ishow = false;
        }
        invalidate();//请求View树的重绘
    }

    public boolean Ishow() {
        return ishow;
    }

}
