/*
 * Converts dp to pixels by the system display density and truncates the result; at density 2.0, 10
 * gives 20.
 */
package com.gardeno.tool;

import android.content.res.Resources;
import android.util.TypedValue;

public class SizeUtil {
    public static int dp2px(int size) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, Resources.getSystem().getDisplayMetrics());
    }
}
