/*
 * Maps a picker's display gravity and an open-or-close flag to a slide animation resource id. Only
 * a gravity exactly equal to BOTTOM matches. Any other value returns -1, including BOTTOM combined
 * with other flags.
 */
package com.quanomex.Quanomex.pickerview.utils;

import android.view.Gravity;

import com.quanomex.Quanomex.R;

public class PickerViewAnimateUtil {

    private static final int INVALID = -1;

    /**
     * 设置PickerView动画
     *
     * @param gravity  对应PickerView的显示位置
     * @param isInAnim 是否为打开动画
     * @return 动画资源id，没有对应动画时为INVALID
     */
    public static int getAnimationResource(int gravity, boolean isInAnim) {
        int resId = INVALID;
        switch (gravity) {
            case Gravity.BOTTOM:
                resId = isInAnim ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
                break;
        }

        return resId;
    }
}
