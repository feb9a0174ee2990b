/*
 * Converts between epoch seconds, formatted text and parsed date strings, using SimpleDateFormat
 * with Locale.CHINA and the device's default time zone.
 */
package com.telririx.lib.utils;

import com.zenmelin.base.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类；时间戳以秒为单位，orderStampToDate 除外
 */
public class DateUtils {

    /**
     * 当前时间戳（秒）
     */
    public static long getCurrentTime() {
        // Integer division drops the milliseconds, rounding toward zero.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 日期字符串转时间戳（秒），如 2021-05-22T08:19:16.593+08:00 或 2021-05-22 08:19:16；无法解析时为 0
     */
    public static long dateToStamp(String date) {
        if (StringUtils.isEmpty(date)) {
            return 0;
        }
        // 去掉毫秒，时区写成 +0800
        String s = date.trim().replaceFirst("\\.\\d+", "").replaceFirst("Z$", "+0000")
                .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        // A value ending in .593+08:00 loses the fraction and ends in +0800, and a trailing Z
        // becomes +0000; a T at index 1 or later selects the ISO pattern.
        String pattern = s.indexOf('T') > 0 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd HH:mm:ss";
        // Only a string still ending in a four-digit offset gets Z in its pattern; without one the
        // time is read in the device's default zone.
        if (s.matches(".*[+-]\\d{4}$")) {
            pattern += "Z";
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(s).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 今天的日期，如 20240105，用作云端存储路径
     */
    public static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    /**
     * 毫秒时间戳转订单时间
     */
    public static String orderStampToDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
