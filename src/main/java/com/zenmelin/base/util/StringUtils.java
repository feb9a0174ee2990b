/*
 * Null-safe emptiness check; text of only spaces still counts as non-empty.
 */
package com.zenmelin.base.util;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 是否为空：null 或长度为 0
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
