/*
 * Thin wrapper that forwards to the shared library's encodeURIComponent and adds nothing.
 */
package com.telririx.first.idphoto.utils;

/**
 * 链接参数编码，交给 com.telririx.lib.utils.EncodingUtils
 */
public class EncodingUtils {

    public static String encodeURIComponent(String s) {
        return com.telririx.lib.utils.EncodingUtils.encodeURIComponent(s);
    }
}
