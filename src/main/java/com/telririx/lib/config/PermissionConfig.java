/*
 * Maps Android permission names to display labels; a static block fills the map once when the
 * class loads.
 */
package com.telririx.lib.config;

import java.util.HashMap;
import java.util.Map;

public class PermissionConfig {

    //权限名称
    public static Map<String, String> msgs = new HashMap<>();
        static {
            // Both storage permissions map to the same label.
            msgs.put("android.permission.WRITE_EXTERNAL_STORAGE", "文件读写权限");
            msgs.put("android.permission.READ_EXTERNAL_STORAGE", "文件读写权限");
            msgs.put("android.permission.READ_MEDIA_IMAGES", "相册读写权限");
            msgs.put("android.permission.CAMERA", "相机权限");
        }


}
