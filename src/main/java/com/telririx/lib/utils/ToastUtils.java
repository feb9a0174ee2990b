/*
 * Forwards every message to the base library's ToastUtils with the same context and text.
 */
package com.telririx.lib.utils;

import android.content.Context;

/**
 * 提示工具类，交给 com.zenmelin.base.util.ToastUtils 显示
 */
public class ToastUtils {

    public static void show(Context context, String text) {
        com.zenmelin.base.util.ToastUtils.show(context, text);
    }
}
