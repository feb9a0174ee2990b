/*
 * Sets the status bar color of an activity by calling setStatusBarColor on its window.
 */
package com.telririx.lib.flyn;

import android.app.Activity;

/**
 * 状态栏工具
 */
public class StatusBarUtil {

    /**
     * 设置状态栏颜色，color 为 ARGB，例如 0xff121420
     */
    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
