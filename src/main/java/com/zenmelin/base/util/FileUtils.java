/*
 * Static helpers that take path strings and report the outcome as a boolean or, for reading, as a
 * possibly empty builder. Most public methods reject a null or empty path through
 * StringUtils.isEmpty before touching the disk. copyFile and writeFile call makeFolders first so
 * the target's parent exists before a stream is opened. Every stream is released through close,
 * which swallows close errors, and an IOException becomes false or a partial result rather than
 * being thrown.
 */
package com.zenmelin.base.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 文件工具类，参数都是文件路径
 */
public class FileUtils {

    /**
     * 文件夹是否存在
     */
    public static boolean isFolderExist(String directoryPath) {
        if (StringUtils.isEmpty(directoryPath)) {
            return false;
        }
        File dire = new File(directoryPath);
        return dire.exists() && dire.isDirectory();
    }

    /**
     * 文件是否存在（文件夹不算）
     */
    public static boolean isFileExist(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    /**
     * 创建文件夹及其上级目录；路径以 / 结尾时整个路径都是文件夹，否则只创建文件的上级目录
     */
    public static boolean makeFolders(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        // A trailing separator makes the whole path the folder; otherwise the parent is used, e.g.
        // "a/b/c.txt" gives "a/b". A bare name like "c.txt" has no parent, so this is null and the
        // method returns false.
        String folderName = filePath.endsWith(File.separator) ? filePath : new File(filePath).getParent();
        if (StringUtils.isEmpty(folderName)) {
            return false;
        }
        File folder = new File(folderName);
        // An existing directory counts as success, because mkdirs alone returns false when there
        // is nothing to create; a plain file at that path makes mkdirs fail and gives false.
        return (folder.exists() && folder.isDirectory()) || folder.mkdirs();
    }

    /**
     * 删除文件，或连同内容删除文件夹；路径不存在也算成功
     */
    public static boolean deleteFile(String path) {
        if (StringUtils.isEmpty(path)) {
            // A null or empty path means nothing to delete, so it is reported as success.
            return true;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return true;
        }
        // listFiles gives null for a plain file, so files skip the loop; a folder's children go
        // first because File.delete refuses a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Each child's result is ignored; a child that stays behind leaves the folder
                // non-empty, so only the final delete below reports it as false.
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * 复制文件，目标的上级目录不存在时先创建
     */
    public static boolean copyFile(String sourceFilePath, String destFilePath) {
        if (!isFileExist(sourceFilePath) || StringUtils.isEmpty(destFilePath)) {
            return false;
        }
        // The result is ignored: when the folders can't be made, the output stream below fails to
        // open and the copy returns false.
        makeFolders(destFilePath);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourceFilePath);
            out = new FileOutputStream(destFilePath);
            // Copies in 8 KB chunks; read gives -1 only at end of file, and the last chunk can be
            // shorter than the buffer, hence writing only length bytes.
            byte[] data = new byte[8192];
            int length;
            while ((length = in.read(data)) != -1) {
                out.write(data, 0, length);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed even after a failure; close accepts the null left when an
            // open threw.
            close(in);
            close(out);
        }
    }

    /**
     * 写入文本，append 为 true 时追加到末尾
     */
    public static boolean writeFile(String filePath, String content, boolean append) {
        // Empty content returns false without opening the file, so this method never truncates a
        // file to nothing.
        if (StringUtils.isEmpty(content)) {
            return false;
        }
        FileWriter fileWriter = null;
        try {
            makeFolders(filePath);
            // With append false an existing file is cut to zero length first; true writes after
            // its current end.
            fileWriter = new FileWriter(filePath, append);
            fileWriter.write(content);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(fileWriter);
        }
    }

    /**
     * 按编码读取文本；文件不存在或读取失败时返回已读到的内容（可能为空）
     */
    public static StringBuilder readFile(String filePath, String charsetName) {
        StringBuilder fileContent = new StringBuilder();
        // A missing path or a folder gives an empty builder, the same result as an empty file.
        if (!isFileExist(filePath)) {
            return fileContent;
        }
        BufferedReader reader = null;
        try {
            // An unknown charsetName raises an UnsupportedEncodingException, which is an
            // IOException, so the result is then empty.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), charsetName));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with CRLF and the final newline is dropped, e.g. "a\nb\n"
                // reads back as "a\r\nb"; an empty first line leaves the builder empty, so "\nb"
                // reads back as "b".
                if (fileContent.length() > 0) {
                    fileContent.append("\r\n");
                }
                fileContent.append(line);
            }
        } catch (IOException e) {
            // 返回已读到的内容
        } finally {
            close(reader);
        }
        return fileContent;
    }

    /**
     * Shared closer for every stream here: it ignores null and drops close errors so cleanup never
     * changes a method's result.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // 忽略
            }
        }
    }
}
