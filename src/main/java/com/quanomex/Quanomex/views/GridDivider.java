package com.quanomex.Quanomex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a thin gap to the right of and below every item of a RecyclerView (grid or list) and
 * paints the gaps in the divider colour.
 */
public class GridDivider extends RecyclerView.ItemDecoration {

    private final int mSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GridDivider(Context context) {
        mSize = Math.max(1, Math.round(4 * context.getResources().getDisplayMetrics().density));
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, mSize, mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - lp.leftMargin;
            int top = child.getTop() - lp.topMargin;
            int right = child.getRight() + lp.rightMargin;
            int bottom = child.getBottom() + lp.bottomMargin;
            // right gap, then bottom gap including the corner
            c.drawRect(right, top, right + mSize, bottom, mPaint);
            c.drawRect(left, bottom, right + mSize, bottom + mSize, mPaint);
        }
    }
}
