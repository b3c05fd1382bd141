/*
 * Sizes an image view to its drawable's width-to-height ratio when neither measure spec is exact.
 * ImageView measures first; then, if a drawable is set, width and height are recomputed from its
 * intrinsic size, clamped by the suggested minimums, the spec limits and the view's max width and
 * height.
 */
package com.gardeno.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.gardeno.tool.SizeUtil;

/**
 * 根据 长宽比动态调整大小 的图片控件
 */
public class AdjustImageView extends ImageView {
    private String TAG = "AdjustImageView";

    public AdjustImageView(Context context) {
        super(context);
    }

    public AdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Logs the measuring inputs on every pass, for comparison in logcat; it does not change
        // the result.
        Log.i(TAG, "onMeasure: 是最大宽高吗 begin " + "\n widthMeasureSpec" + widthMeasureSpec + "\n heightMeasureSpec" + heightMeasureSpec + "\n MeasureSpec.getSize(widthMeasureSpec)" + MeasureSpec.getSize(widthMeasureSpec) + "\n MeasureSpec.getSize(heightMeasureSpec)" + MeasureSpec.getSize(heightMeasureSpec) + "\n getMaxWidth()" + getMaxWidth() + "\n getMaxHeight()" + getMaxHeight() + "\n getMinimumWidth()" + getMinimumWidth() + "\n getMinimumHeight()" + getMinimumHeight() + "\n getWidth()" + getWidth() + "\n getHeight()" + getHeight() + "\n getSuggestedMinimumWidth()" + getSuggestedMinimumWidth() + "\n getSuggestedMinimumHeight()" + getSuggestedMinimumHeight() + "\n SizeUtil.dp2px(150)" + SizeUtil.dp2px(150) + "\n SizeUtil.dp2px(100)" + SizeUtil.dp2px(100) + "\n SizeUtil.dp2px(220)" + SizeUtil.dp2px(220) + "\n SizeUtil.dp2px(150)" + SizeUtil.dp2px(150));

        Drawable d = getDrawable();
        // Runs first so a measured size is always set, and that size stands when there is no
        // drawable or either spec is EXACTLY.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (d != null) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            if (widthMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY) {
                // 宽和高可能不能满足图片比例，什么都不做了。
            } else {
                int maxWidth;
                if (widthMode == MeasureSpec.AT_MOST) {
                    // An AT_MOST size caps the width together with the max width, while
                    // UNSPECIFIED leaves only getMaxWidth() as the cap.
                    maxWidth = Math.min(MeasureSpec.getSize(widthMeasureSpec), getMaxWidth());
                } else {
                    maxWidth = getMaxWidth();
                }
                int maxHeight;
                if (heightMode == MeasureSpec.AT_MOST) {
                    maxHeight = Math.min(MeasureSpec.getSize(heightMeasureSpec), getMaxHeight());
                } else {
                    maxHeight = getMaxHeight();
                }
                int dWidth = d.getIntrinsicWidth(); // 获取尺寸
                int dHeight = d.getIntrinsicHeight();
                float aspectRatio = (float) dWidth / dHeight;

                // 先设置宽
                int width = Math.min(Math.max(dWidth, getSuggestedMinimumWidth()), maxWidth);
                // Width is fixed first from the intrinsic width, then height follows the ratio.
                // Example: a 400x200 drawable in an AT_MOST 300 width gives 300x150, and with
                // maxHeight 100 the height clamp makes it 200x100.
                int height = (int) (width / aspectRatio);
                // 再设置高
                height = Math.min(Math.max(height, getSuggestedMinimumHeight()), maxHeight);
                width = (int) (height * aspectRatio);

                // 宽度超出上限时按最大宽度重新计算高
                if (width > maxWidth) {
                    // Raising height to the minimum can push width past its cap: with minimum
                    // height 200 the same drawable gets width 400, so it falls back to 300x150,
                    // below that minimum.
                    width = maxWidth;
                    height = (int) (width / aspectRatio);
                }

                setMeasuredDimension(width, height);
            }
        }
    }
}
