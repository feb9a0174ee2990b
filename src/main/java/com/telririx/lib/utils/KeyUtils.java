/*
 * Builds identifiers from the clock and one shared Random; uniqueness is only probable, since two
 * calls in the same millisecond can draw the same digits.
 */
package com.telririx.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 生成唯一编号
 */
public class KeyUtils {

    private static final Random random = new Random();

    /**
     * 时间加随机数的编号，用作一次编辑的文件名
     */
    public static String getKey() {
        // 17 timestamp digits plus 4 zero-padded random digits, 21 characters in all.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date())
                + String.format(Locale.CHINA, "%04d", random.nextInt(10000));
    }

    /**
     * 前缀加时间加随机数的编号
     */
    public static String getKey(String prefix, long timeMillis) {
        return prefix + timeMillis + String.format(Locale.CHINA, "%06d", random.nextInt(1000000));
    }
}
