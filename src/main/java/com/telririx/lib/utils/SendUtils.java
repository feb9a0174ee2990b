/*
 * Collects existing files as file URIs and opens the system chooser to share them as images.
 */
package com.telririx.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

/**
 * 调用系统分享
 */
public class SendUtils {

    /**
     * 分享一张或多张图片；不存在的文件跳过
     */
    public static void shareMulti(File[] files, Context context) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file != null && file.isFile()) {
                    uris.add(Uri.fromFile(file));
                }
            }
        }
        // With nothing to share, no chooser is shown.
        if (uris.size() == 0) {
            return;
        }
        Intent intent;
        // One file uses ACTION_SEND with a single stream extra; several use ACTION_SEND_MULTIPLE
        // with a list of streams.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享");
        // The new-task flag lets a context that is not an activity start the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
