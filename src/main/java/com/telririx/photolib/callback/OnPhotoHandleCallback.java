/*
 * Reports a photo operation's result: a bitmap, or a failure message.
 */
package com.telririx.photolib.callback;

import android.graphics.Bitmap;

/**
 * 图片处理结果回调
 */
public interface OnPhotoHandleCallback {

    void onSuccess(Bitmap bitmap);

    void onFailure(String message);
}
