/*
 * EditText that asks its parent chain not to intercept touches on down and move. A scrolling
 * parent such as a ScrollView then leaves drags to the field, so the field can scroll its own
 * text.
 */
package com.quanomex.Quanomex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class XWEditText extends EditText {
    private XWEditText mthis = this;
    public XWEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public XWEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public XWEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        if(e.getAction() == MotionEvent.ACTION_DOWN) {
            //释放掉ScrollView 处理touch事件
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        else if(e.getAction() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        else if(e.getAction() == MotionEvent.ACTION_UP) {
        }
        // Every event, up included, still gets the normal EditText handling.
        return super.onTouchEvent(e);
    }
}
