/*
 * Adapts the form encoding of URLEncoder and URLDecoder by string replacements on their output and
 * input.
 */
package com.telririx.lib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 与 JavaScript 的 encodeURIComponent / decodeURIComponent 相同的 UTF-8 编码
 */
public class EncodingUtils {

    /**
     * 编码；空格为 %20，字母、数字和 - _ . ! ~ * ' ( ) 保持原样
     */
    public static String encodeURIComponent(String s) {
        try {
            // URLEncoder writes a space as + and a literal + as %2B, so the first replace only
            // touches spaces: a b(c) becomes a+b%28c%29, then a%20b(c).
            return URLEncoder.encode(s, "UTF-8")
                    .replace("+", "%20")
                    .replace("%21", "!")
                    .replace("%27", "'")
                    .replace("%28", "(")
                    .replace("%29", ")")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * 解码；+ 保持为 +
     */
    public static String decodeURIComponent(String s) {
        try {
            // URLDecoder turns + into a space; rewriting it as %2B first keeps it a plus sign.
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
