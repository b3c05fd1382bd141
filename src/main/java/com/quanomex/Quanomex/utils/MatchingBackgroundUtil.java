package com.quanomex.Quanomex.utils;

import android.graphics.Color;
import android.view.View;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Random;

public class MatchingBackgroundUtil {

    private View rootVIew;
    private Random mRandom;
    private ValueAnimator colorAnim;
    private boolean isFirst;

    public MatchingBackgroundUtil(View rootVIew) {
        super();
        this.rootVIew = rootVIew;
        initColors();
    }

    private void initColors() {
        mRandom = new Random();
    }

    /**
     * Loops the root view's background through twelve colours over 18 seconds, then plays them
     * back in reverse, repeating.
     */
    public void startAnimation() {
        //背景颜色变化
        colorAnim = ObjectAnimator.ofInt(rootVIew, "backgroundColor", Color.parseColor("#60b4fe"), Color.parseColor("#ffe918"), Color.parseColor("#ff464d"),
                Color.parseColor("#9e73c4"), Color.parseColor("#ff7982"), Color.parseColor("#6fe6f8"), Color.parseColor("#2e6696"),
                Color.parseColor("#fe9d2e"), Color.parseColor("#46d991"), Color.parseColor("#93e51a"), Color.parseColor("#f0d881"), Color.parseColor("#ADDDC4"));
        colorAnim.setDuration(18000);
        // Without ArgbEvaluator the packed colour ints would be interpolated as plain numbers,
        // giving wrong hues between stops.
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setRepeatCount(Integer.MAX_VALUE);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.setStartDelay(500);
        colorAnim.start();
    }

    /**
     * end moves to the final value before cancel; nulling the field makes repeated stop calls
     * harmless.
     */
    public void stop() {
        if (colorAnim != null) {
            colorAnim.end();
            colorAnim.cancel();
            colorAnim = null;
        }
    }
}
