/*
 * No-op implementation of every OSSHandleCallback method, so a subclass can override only the
 * events it needs.
 */
package com.telririx.lib.callback;

/**
 * Oss 适配器
 */
public class OSSResultHandleCallback implements OSSHandleCallback {
    @Override
    public void onProgress(String path, long currentSize, long totalSize) {
    }

    @Override
    public void onFailure(String path, int errorCode, String desc) {
    }

    @Override
    public void onRestoreSuccess(String path) {
    }

    @Override
    public void onSuccess(String path, Object info) {
    }
}
