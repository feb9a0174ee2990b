package com.telririx.photolib.listener;

import android.graphics.Bitmap;

import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;

import java.util.List;

/**
 * 人脸识别、抠图、裁剪结果回调
 */
public interface OnFaceListener {

    /**
     * Faces found in the picture. With isSuccess true, faces is null when there is none.
     */
    void onFaceAnalyzer(List<MLFace> faces, boolean isSuccess, String message);

    /**
     * The person cut out on a transparent background (its getForeground()).
     */
    void onPeopleMatting(MLImageSegmentation segmentation, boolean isSuccess, String message);

    /**
     * The ID-photo crop and its watermarked copy. offsetH is the distance from the face bottom to
     * the crop bottom; offsetS is 1 from PhotoProcessing.
     */
    void onPeopleCrop(Bitmap bitmap, Bitmap watermarkBitmap, int width, int height, int offsetH, int offsetS, boolean isSuccess, String message);

    /**
     * False when the photo can't make an ID photo.
     */
    void onAppropriate(boolean appropriate);
}
