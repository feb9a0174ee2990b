package com.telririx.lib.activity;

import android.app.Application;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Application base: the app's working folder and the screen size in px, set before the
 * subclass's own onCreate work runs.
 */
public class BaseApplication extends Application {

    //应用工作目录（照片、抠图、订单文件夹的根）
    public static String AppPath;
    //屏幕宽高 px
    public static int width;
    public static int height;

    @Override
    public void onCreate() {
        super.onCreate();
        File dir = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files folder is used instead.
        AppPath = (dir != null ? dir : getFilesDir()).getAbsolutePath();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixels in the orientation at startup; these values are not updated on rotation.
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }
}
