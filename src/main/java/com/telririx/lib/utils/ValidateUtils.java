/*
 * Checks phone number format with a regular expression and asks the PackageManager whether given
 * apps are installed or a link scheme can be opened.
 */
package com.telririx.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.telririx.lib.config.UrlConfig;

import java.util.regex.Pattern;

/**
 * 格式校验与第三方应用安装检查
 */
public class ValidateUtils {

    /**
     * 中国大陆手机号：1 开头，第二位 3-9，共 11 位数字
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为手机号
     */
    public static boolean isMobile(String mobile) {
        // Null gives false; matches() needs the whole string, so a number with a country prefix or
        // spaces fails.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * 是否安装了微信
     */
    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    /**
     * 是否安装了QQ
     */
    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    /**
     * 是否安装了支付宝（能打开 alipays:// 链接）
     */
    public static boolean isAliPayInstalled(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlConfig.ALIPAYS_SCHEME));
        // Any app that registers for the scheme counts, since only the ability to resolve the link
        // is checked.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which is turned
            // into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
