/*
 * Custom view that draws 48 half-hour labels, from 00:00 to 23:30, as a grid of 6 columns and 8
 * rows. init fills a SparseArray keyed by slot index and sets up a 14dp dark grey text paint.
 * onMeasure sizes the height to fit the rows, and onDraw places each label from its index. Cell
 * width is fixed at 40dp, so the grid occupies the same width whatever the view's measured width.
 */
package com.gardeno.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.gardeno.tool.SizeUtil;

public class TimeScheduleView extends View {
	private SparseArray<String> mArray;

	private Paint mSelectPaint;
	private Paint mNormalPaint;
	private int mWidth;
	/**
	 * Together these give 48 / 6 = 8 rows, which onMeasure and drawItems both depend on.
	 */
	private final int mNumItems = 48;
	private final int mNumColumns = 6;
	private final int mItemHeight = SizeUtil.dp2px(45);
	private final int mItemWidth = SizeUtil.dp2px(40);
	private final int mPaddingLR = SizeUtil.dp2px(10);
	
	public TimeScheduleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	public TimeScheduleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public TimeScheduleView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Key k holds the time k × 30 minutes after midnight, so key 13 is 06:30 and key 47 is 23:30.
	 */
	private void init() {
		mArray = new SparseArray<>();
		mArray.put(0, "00:00");
		mArray.put(1, "00:30");
		mArray.put(2, "01:00");
		mArray.put(3, "01:30");
		mArray.put(4, "02:00");
		mArray.put(5, "02:30");
		mArray.put(6, "03:00");
		mArray.put(7, "03:30");
		mArray.put(8, "04:00");
		mArray.put(9, "04:30");
		mArray.put(10, "05:00");
		mArray.put(11, "05:30");
		mArray.put(12, "06:00");
		mArray.put(13, "06:30");
		mArray.put(14, "07:00");
		mArray.put(15, "07:30");
		mArray.put(16, "08:00");
		mArray.put(17, "08:30");
		mArray.put(18, "09:00");
		mArray.put(19, "09:30");
		mArray.put(20, "10:00");
		mArray.put(21, "10:30");
		mArray.put(22, "11:00");
		mArray.put(23, "11:30");
		mArray.put(24, "12:00");
		mArray.put(25, "12:30");
		mArray.put(26, "13:00");
		mArray.put(27, "13:30");
		mArray.put(28, "14:00");
		mArray.put(29, "14:30");
		mArray.put(30, "15:00");
		mArray.put(31, "15:30");
		mArray.put(32, "16:00");
		mArray.put(33, "16:30");
		mArray.put(34, "17:00");
		mArray.put(35, "17:30");
		mArray.put(36, "18:00");
		mArray.put(37, "18:30");
		mArray.put(38, "19:00");
		mArray.put(39, "19:30");
		mArray.put(40, "20:00");
		mArray.put(41, "20:30");
		mArray.put(42, "21:00");
		mArray.put(43, "21:30");
		mArray.put(44, "22:00");
		mArray.put(45, "22:30");
		mArray.put(46, "23:00");
		mArray.put(47, "23:30");
		mNormalPaint = new Paint();
		mSelectPaint = new Paint();
		mNormalPaint.setTextSize(SizeUtil.dp2px(14));
		mNormalPaint.setColor(Color.parseColor("#474747"));
	}
	
	private void drawItems(Canvas canvas) {
		// The keys run densely from 0 to 47, so looping i up to size() and calling get(i) by key
		// visits every label in order.
		for(int i=0; i<mArray.size(); i++) {
			// x = column × item width + padding, y = (row + 1) × item height, with y as the text
			// baseline; e.g. i = 13 is column 1, row 2, giving x = 50dp and y = 135dp.
			canvas.drawText(mArray.get(i), mItemWidth*(i%mNumColumns)+mPaddingLR, (i/mNumColumns+1)*mItemHeight, mNormalPaint);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		drawItems(canvas);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Records the laid-out width before passing the change on to View.
		this.mWidth = w;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width takes the spec's size whatever its mode. Height is 45dp × 48 / 6, which is 360dp
		// for eight rows, and this is also the baseline of the last row in drawItems.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mItemHeight*mNumItems/mNumColumns);
	}

}
