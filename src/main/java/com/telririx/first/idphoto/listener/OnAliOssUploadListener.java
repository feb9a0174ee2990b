/*
 * Callbacks for AliOSSUtils uploads: one success per upload kind, with its URL, and one shared
 * failure.
 */
package com.telririx.first.idphoto.listener;

public interface OnAliOssUploadListener {
    void onAliPrintUploadSuccess(String url, String type);

    void onAliPhotoUploadSuccess(String url);

    void onAliUploadSuccess(String url);

    void onAliUploadFail();
}
