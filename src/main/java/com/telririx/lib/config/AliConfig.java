/*
 * Shared string constants: two image-processing style chains that resize and convert to webp, plus
 * three key names.
 */
package com.telririx.lib.config;

public class AliConfig {
//转webp格式
    public static final String TODO_IMG_STYLE = "image/resize,w_750/sharpen,100/format,webp";
    public static final String VIO_IMG_STYLE = "image/resize,w_300/quality,q_75/blur,r_8,s_8/format,webp";

    public static final String BASE64 = "base64";
    public static final String IMG = "img";
    public static final String DATA = "data";


}
