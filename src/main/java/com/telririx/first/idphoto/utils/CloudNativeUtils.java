/*
 * Loads the native cloud-lib library once, at class init, and exposes its static toDecrypt.
 */
package com.telririx.first.idphoto.utils;

public class CloudNativeUtils {

    static {
        System.loadLibrary("cloud-lib");
    }

    public native static String toDecrypt(String str1, String str2);

}
