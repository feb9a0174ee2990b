/*
 * Callback contract for OSS file operations, reporting progress, failure, restore and success for
 * each path.
 */
package com.telririx.lib.callback;

/**
 * Oss 回调接口
 */
public interface OSSHandleCallback {

    void onProgress(String path, long currentSize, long totalSize);

    void onFailure(String path, int errorCode, String desc);

    void onRestoreSuccess(String path);

    void onSuccess(String path, Object info);
}
