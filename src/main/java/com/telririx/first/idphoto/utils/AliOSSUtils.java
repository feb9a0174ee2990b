/*
 * Uploads local image files to OSS with a cached STS token from ObsUtils and reports results
 * through one static OnAliOssUploadListener. Each upload method builds the object key as package
 * name, "/" and filename. On success it prefixes the returned key with the token's base URL and
 * calls the listener method for its kind. Set the listener before uploading; a later set replaces
 * it for uploads still pending.
 */
package com.telririx.first.idphoto.utils;

import android.content.Context;
import android.text.TextUtils;

import com.telririx.first.idphoto.listener.OnAliOssUploadListener;
import com.telririx.lib.bean.AliOssStsTokenBean;
import com.telririx.lib.callback.OSSResultHandleCallback;

public class AliOSSUtils {
    /**
     * 上传结果监听
     */
    private static OnAliOssUploadListener onAliOssUploadListener;

    /**
     * 接口监听
     *
     * @param onAliOss
     */
    public static void setOnAliOssUploadListener(OnAliOssUploadListener onAliOss) {
        // Replaces any earlier listener; passing null leaves every later upload result unreported.
        onAliOssUploadListener = onAliOss;
    }

    public static void upload(Context context, String path, String filename) {
        // check=true accepts a token with at least 15 minutes left, later in its life than
        // uploadphoto allows.
        AliOssStsTokenBean aliOssStsTokenBean = ObsUtils.getAliOssStsToken(context, "img", true);
        // A missing or nearly expired token is reported as a failure before any upload starts.
        if (aliOssStsTokenBean == null) {
            if (onAliOssUploadListener != null) {
                onAliOssUploadListener.onAliUploadFail();
            }
            return;
        }
        try {
            // Object key example: package name com.telririx.first.idphoto and filename a.jpg give
            // com.telririx.first.idphoto/a.jpg.
            OssUtils.uploadImg(context, aliOssStsTokenBean, context.getPackageName() + "/" + filename, path, new OSSResultHandleCallback() {
                @Override
                public void onSuccess(String key, Object o) {
                    // An empty key triggers neither the success nor the failure callback.
                    if (!TextUtils.isEmpty(key)) {
                        // The URL is the base URL followed directly by the key; no separator is
                        // added here.
                        String serverImageUrl = aliOssStsTokenBean.getBaseUrl() + key;
                        if (onAliOssUploadListener != null) {
                            onAliOssUploadListener.onAliUploadSuccess(serverImageUrl);
                        }
                    }
                }

                @Override
                public void onProgress(String key, long currentSize, long totalSize) {
                    if (!TextUtils.isEmpty(key)) {
                        long progress = currentSize * 30 / totalSize;
                    }
                }

                @Override
                public void onFailure(String key, int errorCode, String content) {
                    if (onAliOssUploadListener != null) {
                        onAliOssUploadListener.onAliUploadFail();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the upload reach the listener the same way as a
            // server failure.
            if (onAliOssUploadListener != null) {
                onAliOssUploadListener.onAliUploadFail();
            }
        }
    }

    /**
     * Print upload: success is signalled from onSuccess, once the server has taken the upload.
     */
    public static void uploadPrint(Context context, String path, String filename, String type) {
        // Uses the same token rule as upload, but a missing token returns without any callback,
        // and no exception is caught here.
        AliOssStsTokenBean aliOssStsTokenBean = ObsUtils.getAliOssStsToken(context, "img", true);
        if (aliOssStsTokenBean == null) {
            return;
        }
        OssUtils.uploadImg(context, aliOssStsTokenBean, context.getPackageName() + "/" + filename, path, new OSSResultHandleCallback() {
            @Override
            public void onSuccess(String key, Object o) {
                if (!TextUtils.isEmpty(key)) {
                    String serverImageUrl = aliOssStsTokenBean.getBaseUrl() + key;
                    if (onAliOssUploadListener != null) {
                        // The type argument is handed back unchanged along with the URL.
                        onAliOssUploadListener.onAliPrintUploadSuccess(serverImageUrl, type);
                    }
                }
            }

            @Override
            public void onProgress(String key, long currentSize, long totalSize) {
                if (!TextUtils.isEmpty(key)) {
                    int progress = (int) (currentSize * 30 / totalSize);
                }
            }

            @Override
            public void onFailure(String key, int errorCode, String content) {
                // Failures from all three methods arrive at the same onAliUploadFail, with no type
                // or URL.
                if (onAliOssUploadListener != null) {
                    onAliOssUploadListener.onAliUploadFail();
                }
            }
        });
    }

    public static void uploadphoto(Context context, String path, String filename) {
        // check=false requires at least 30 minutes left; without a token it returns without
        // calling the listener.
        AliOssStsTokenBean aliOssStsTokenBean = ObsUtils.getAliOssStsToken(context, "img", false);
        if (aliOssStsTokenBean == null) {
            return;
        }
        try {
            OssUtils.uploadImg(context, aliOssStsTokenBean, context.getPackageName() + "/" + filename, path, new OSSResultHandleCallback() {
                @Override
                public void onSuccess(String key, Object o) {
                    if (!TextUtils.isEmpty(key)) {
                        String serverImageUrl = aliOssStsTokenBean.getBaseUrl() + key;
                        if (onAliOssUploadListener != null) {
                            // The only method that reports through onAliPhotoUploadSuccess.
                            onAliOssUploadListener.onAliPhotoUploadSuccess(serverImageUrl);
                        }
                    }
                }

                @Override
                public void onProgress(String key, long currentSize, long totalSize) {
                }

                @Override
                public void onFailure(String key, int errorCode, String content) {
                    if (onAliOssUploadListener != null) {
                        onAliOssUploadListener.onAliUploadFail();
                    }
                }
            });
        } catch (Exception e) {
            if (onAliOssUploadListener != null) {
                onAliOssUploadListener.onAliUploadFail();
            }
        }
    }
}
