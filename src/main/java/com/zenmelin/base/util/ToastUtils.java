/*
 * Shows short toasts; Toast.makeText needs a thread with a Looper, normally the main one.
 */
package com.zenmelin.base.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具类
 */
public class ToastUtils {

    /**
     * 短时间显示一条提示
     */
    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
