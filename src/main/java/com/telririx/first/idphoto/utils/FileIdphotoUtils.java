/*
 * Holds a single static helper that removes a file or empties a folder.
 */
package com.telririx.first.idphoto.utils;

import java.io.File;

/**
 * 清理工作文件夹
 */
public class FileIdphotoUtils {

    /**
     * 删除文件；文件夹则清空其中的文件，recursive 为 true 时连同子文件夹一起删除，文件夹本身保留以便重新写入
     */
    public static void deleteFile(File file, boolean recursive) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        // listFiles returns null when the folder cannot be listed, and the method then just stops.
        File[] children = file.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isFile()) {
                child.delete();
            } else if (recursive) {
                deleteFile(child, true);
                // The child is emptied first because File.delete fails on a folder that still has
                // entries.
                child.delete();
            }
        }
    }
}
