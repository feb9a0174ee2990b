/*
 * Converts dp and sp to pixels through TypedValue with the context's display metrics; results are
 * unrounded floats.
 */
package com.telririx.lib.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * 尺寸换算
 */
public class DisplayUtils {

    /**
     * dp 转像素
     */
    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * sp 转像素
     */
    public static float sp2px(Context context, float sp) {
        // Unlike dp, sp also follows the user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
