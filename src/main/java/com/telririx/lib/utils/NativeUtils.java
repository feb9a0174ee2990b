/*
 * Builds request signatures: each public method picks one of two fixed keys and passes it to sign,
 * so the same code and timestamp give different signatures for the two kinds of interface.
 */
package com.telririx.lib.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名：state 参数由这里算出，服务端用同样的方法校验。
 * 签名内容是 "编号&时间戳(秒)"，用 HMAC-SHA256 和各接口自己的应用密钥算出，结果为小写十六进制。
 */
public class NativeUtils {

    // 项目接口（用户、订单、地址）的应用密钥
    private static final String PROJECT_KEY = "com.telririx.first.idphoto:project";
    // 对象存储临时令牌接口的应用密钥
    private static final String ALI_OSS_KEY = "com.telririx.first.idphoto:alioss";

    /**
     * 项目接口签名
     *
     * @param code      unionid 或照片编号
     * @param timestamp 秒级时间戳，需与请求里的 timestamp 相同
     */
    public static String getProjectState(String code, String timestamp) {
        return sign(PROJECT_KEY, code, timestamp);
    }

    /**
     * 对象存储临时令牌接口签名
     */
    public static String getAliOSSState(String code, String timestamp) {
        return sign(ALI_OSS_KEY, code, timestamp);
    }

    private static String sign(String key, String code, String timestamp) {
        // A null code or timestamp counts as empty, so null and an empty string sign alike; code
        // abc with timestamp 12345 signs the text abc&12345.
        String content = (code == null ? "" : code) + "&" + (timestamp == null ? "" : timestamp);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] bytes = mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // HMAC-SHA256 gives 32 bytes, so the result is always 64 hex characters; the 0xff
                // mask keeps negative bytes as two digits.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (GeneralSecurityException e) {
            // HmacSHA256 is always present on Android and the JDK
            throw new IllegalStateException(e);
        }
    }
}
