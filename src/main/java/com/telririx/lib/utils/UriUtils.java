/*
 * Resolves a Uri to a readable file path in up to three steps: file URIs return their path,
 * content URIs try the MediaStore DATA column, and otherwise the content is copied into the cache
 * directory. A null result means the Uri was null or no copy could be made.
 */
package com.telririx.lib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenmelin.base.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uri 转文件路径
 */
public class UriUtils {

    /**
     * 取 Uri 对应的文件绝对路径；content:// 读不到路径时复制到缓存目录，返回副本的路径，失败为 null
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            // Returned without checking that the file exists or is readable.
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            // Providers that lack the DATA column or refuse the query end here, and the copy path
            // below is used.
            path = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A listed path that cannot be read also falls through to the copy.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        // 没有可读的路径：复制一份到缓存目录
        File copy = new File(context.getCacheDir(), "uri_" + System.currentTimeMillis());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // No file has been created yet at this point, so there is nothing to delete.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            // Removes a partly written copy.
            FileUtils.deleteFile(copy.getAbsolutePath());
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                // 忽略
            }
        }
    }
}
