package com.gardeno.pinwheeldialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Waiting dialog: a spinning pinwheel on a transparent window. It cannot be dismissed by a touch
 * outside; callers hide or dismiss it when their work is done.
 */
public class PinWheelDialog extends Dialog {

    private PinWheel mWheel;

    public PinWheelDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mWheel = new PinWheel(getContext());
        setContentView(mWheel);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        mWheel.startAnimation(rotate);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mWheel.clearAnimation();
    }

    /** Four coloured blades around a white hub. */
    private static class PinWheel extends View {
        private static final int[] COLORS = {
                Color.parseColor("#f96268"), Color.parseColor("#ffc107"),
                Color.parseColor("#4caf50"), Color.parseColor("#2196f3")};
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final int mSize;

        PinWheel(Context context) {
            super(context);
            mSize = (int) (56 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(mSize, mSize);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float c = getWidth() / 2f;
            float r = c * 0.95f;
            for (int i = 0; i < 4; i++) {
                canvas.save();
                canvas.rotate(90 * i, c, c);
                mPath.reset();
                mPath.moveTo(c, c);
                mPath.lineTo(c, c - r);
                mPath.lineTo(c + r / 2, c - r / 2);
                mPath.close();
                mPaint.setColor(COLORS[i]);
                canvas.drawPath(mPath, mPaint);
                canvas.restore();
            }
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(c, c, r / 8, mPaint);
        }
    }
}
