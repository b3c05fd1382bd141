/*
 * Draws a ring split into colored arcs whose sweeps are proportional to given weights, over a base
 * ring and an optional filled disc. Ring width and colors come from XML attributes in init;
 * setRingArray swaps the colors and weights, recomputes their total in max and requests a redraw,
 * and onDraw walks both arrays in step. Child views are stretched to the view's bounds minus their
 * margins.
 */
package com.gardeno.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.gardeno.lplib.R;

/**
 * 条形环形进度条
 */
public class MoodRing extends ViewGroup {

    private final int startAngle = 270;// 开始角度
    private int ringWidth; // 所画的圆环的宽度
    private int ringBgColor = Color.parseColor("#FFFFFF"); // 底色
    /**
     * Color strings parsed by Color.parseColor at draw time; index i here and in arraySize
     * describe the same arc.
     */
    private String[] arrayColor; // 颜色组
    /**
     * Weights, not angles; each arc sweeps 360 * weight / max degrees.
     */
    private float[] arraySize; // 各分数段
    /**
     * Sum of arraySize, the denominator of every sweep; kept in step by setRingArray.
     */
    private float max;

    private int bgColor = Color.parseColor("#FFFFFF"); // 背景色
    private boolean drawBg = false; // 是否画背景

    private Context context;
    private Paint paint;


    public MoodRing(Context context) {
        super(context);
        max = 0;
        arrayColor = new String[0];
        arraySize = new float[0];
        this.context = context;

        // ViewGroup skips onDraw by default, so without this the ring would never be drawn.
        setWillNotDraw(false); // 调用onDraw之前必须为false

        paint = new Paint();

        // 默认数据：单色整环
        arrayColor = new String[]{"#4EABEB"};
        arraySize = new float[]{1};
        max = 1;
    }

    public MoodRing(Context context, AttributeSet attrs) {
        super(context, attrs);
        max = 0;
        arrayColor = new String[0];
        arraySize = new float[0];
        init(context, attrs);
    }

    public MoodRing(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        max = 0;
        arrayColor = new String[0];
        arraySize = new float[0];
        this.context = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        setWillNotDraw(false);

        paint = new Paint();

        // 取得自定义属性
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.MoodRing);
        // 属性不是尺寸类型时按整数读取
        try {
            // getDimension throws UnsupportedOperationException when the attribute holds a
            // non-dimension value, so a plain integer is read with getInt instead; either way the
            // default is 5 px.
            ringWidth = (int) mTypedArray.getDimension(R.styleable.MoodRing_ring_weight, 5);// 取得ring的宽度
        } catch (UnsupportedOperationException e) {
            ringWidth = mTypedArray.getInt(R.styleable.MoodRing_ring_weight, 5);// 取得ring的宽度
        }
        ringBgColor = mTypedArray.getColor(R.styleable.MoodRing_ring_bg_color, ringBgColor);// 取得ring底色
        bgColor = mTypedArray.getColor(R.styleable.MoodRing_bg_color, bgColor);// 取得环中背景底色
        drawBg = mTypedArray.getBoolean(R.styleable.MoodRing_draw_bg, drawBg);// 取得是否画环中背景
        mTypedArray.recycle();

        // 默认数据：单色整环
        arrayColor = new String[]{"#4EABEB"};
        arraySize = new float[]{1};
        max = 1;
    }

    /**
     * 设定颜色以及比例
     *
     * @param arrayColor 颜色数组
     * @param arraySize  各颜色所占的比例
     */
    public void setRingArray(String[] arrayColor, float[] arraySize) {
        // onDraw indexes arraySize by arrayColor's positions, so the lengths must match.
        if (arrayColor.length != arraySize.length) {
            throw new RuntimeException("setRingArray 中的数组长度不一致");
        }

        this.arrayColor = arrayColor;
        this.arraySize = arraySize;

        // Reset before summing: weights {1, 2, 1} give max 4 and sweeps of 90, 180 and 90 degrees.
        max = 0;
        for (float each : this.arraySize) {
            this.max += each;
        }

        // postInvalidate queues a redraw and may be called off the UI thread.
        postInvalidate();
    }


    /**
     * 当未设置各色的比例时,默认以各颜色比例相当。
     * 若需调整比例则用重载版的setRingArray
     *
     * @param arrayColor 颜色数组
     */
    public void setRingArray(String[] arrayColor) {
        // Every color gets weight 1, so three colors become three 120-degree arcs.
        float[] moodColorSize = new float[arrayColor.length];

        for (int i = 0; i < moodColorSize.length; i++) {
            moodColorSize[i] = 1;
        }
        this.setRingArray(arrayColor, moodColorSize);
    }


    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get MarginLayoutParams, which onLayout casts to.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View childView = getChildAt(i);

            MarginLayoutParams cParams = (MarginLayoutParams) childView
                    .getLayoutParams();

            // Each child fills the whole view inset by its own margins; its measured size is not
            // used.
            int cl = cParams.leftMargin;
            int ct = cParams.topMargin;
            int cr = this.getWidth() - cParams.rightMargin;
            int cb = this.getHeight() - cParams.bottomMargin;
            childView.layout(cl, ct, cr, cb);
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the width is read, so the circle's centre is (width/2, width/2) and the height
        // plays no part.
        int center = getWidth() / 2; // 得到控件宽度的一半
        // The stroke straddles the radius, so half the ring width plus 3 px keeps it inside the
        // view: width 200 and ring 10 give radius 92, the stroke spanning 87 to 97 from the
        // centre.
        int radius = center - ringWidth / 2 - 3;  // 减去ringWidth/2 为了去除锯齿，圆环边缘的两端会交

        if (drawBg) {
            paint.setColor(bgColor); // 画最底部的实心圆背景
            paint.setStyle(Paint.Style.FILL); // 设置填充
            paint.setAntiAlias(true); // 设置抗锯齿
            canvas.drawCircle(center, center, radius, paint);
        }

        paint.setColor(ringBgColor); // 画环底色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(ringWidth);
        paint.setAntiAlias(true); // 消除锯齿
        canvas.drawCircle(center, center, radius, paint); // 画底环圆心（底环的圆心就是view的圆心）

        // 画颜色环
        paint.setStrokeWidth(ringWidth); // 设置圆环的宽度
        // Bounding square of the same circle, so the arcs lie exactly over the base ring.
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius); // 用于定义的圆弧的形状和大小的界限

        paint.setStyle(Paint.Style.STROKE); // 根据进度画圆弧

        int length = arrayColor.length; // 取得数组的长度
        float end = 0; // 新写的颜色带扫过的角度
        // Angle 270 is 12 o'clock, since Android measures clockwise from 3 o'clock, so arcs run
        // clockwise from the top, each starting where the previous one ended.
        float sAngle = startAngle; // 颜色带开始位置,及上个颜色带的结束位置
        for (int i = 0; i < length; i++) {
            // Sweep in fractional degrees: sizes {1,2} give 120 and 240; seven equal parts
            // close the full 360.
            end = 360 * arraySize[i] / max;
            paint.setColor(Color.parseColor(arrayColor[i]));
            canvas.drawArc(oval, sAngle, end, false, paint); // 根据进度画圆弧
            sAngle += end; // 下一条颜色带的开始位置为上一条的结束位置
        }
    }

}
