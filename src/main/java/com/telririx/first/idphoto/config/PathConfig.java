/*
 * Folder paths kept as mutable static strings and shared by every screen. Nothing here gives them
 * a value, so each one is null until startup code or a screen assigns it, and a later assignment
 * replaces it for every reader.
 */
package com.telririx.first.idphoto.config;

/**
 * 本地文件夹路径，启动时（BrainIdphotoApplication.initPath）和各页面设置；以 w 开头的是带水印的一份
 */
public class PathConfig {
    // 拍照/选图的原图
    public static String photoPath;
    // 抠图用的原图
    public static String mattingOriginalPath;
    // 抠图结果
    public static String mattingPath;
    public static String mattingWatermarkPath;
    // 人脸数据（JSON）
    public static String facePath;
    // 美颜结果
    public static String mattingBeautyPath;
    public static String mattingBeautyWatermarkPath;
    // 裁剪结果
    public static String mattingCropPath;
    public static String mattingCropWatermarkPath;
    // 排版结果
    public static String mattingInchPath;
    public static String mattingInchWatermarkPath;
    // 单张排版
    public static String mattingInchOnePath;
    // 订单文件
    public static String orderOriginalPath;
    public static String orderCutPath;
    public static String orderCutWatermarkPath;
    public static String orderCCutPath;
    public static String orderCCutWatermarkPath;
    public static String orderPhotoPath;
    public static String orderWatermarkPhotoPath;
    // 保存到相册的文件夹
    public static String picturePath;
}
