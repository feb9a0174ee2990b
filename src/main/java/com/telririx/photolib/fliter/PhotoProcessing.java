/*
 * Runs face detection and person segmentation on bitmaps through asynchronous ML SDK analyzers. It
 * also works out and cuts an ID-photo style crop around a detected face, and warps images for face
 * slimming, horizontal flipping and eye magnification. Analysis and crop results go to the
 * OnFaceListener held by one shared instance, so whichever listener the latest
 * getInstance(OnFaceListener) call set receives every later callback. Cropping takes an MLFace
 * from an earlier analyzerFace result: cropBitmap and cropPeople both ask getCropData for a map
 * holding "code", "msg" and a "data" rectangle, then cut and watermark that rectangle. slimFace
 * builds a vertex grid, displaces it in place with warp, and renders it with drawBitmapMesh.
 */
package com.telririx.photolib.fliter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.common.MLPosition;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzer;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzerSetting;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;
import com.telririx.photolib.callback.OnPhotoHandleCallback;
import com.telririx.photolib.fliter.data.PersonData;
import com.telririx.photolib.listener.OnFaceListener;
import com.telririx.photolib.utils.ImageUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 照相处理类
 */
public class PhotoProcessing {

    /**
     * Mesh divisions shared by slimFace and warp: the grid has 201 x 201 vertices, so verts holds
     * 201*201*2 = 80802 floats, and warp walks it with the same loop bounds.
     */
    private static final int HEIGHT = 200;
    private static final int WIDTH = 200;

    private static final String TAG = PhotoProcessing.class.getCanonicalName();

    /**
     * Created lazily on first request with no synchronization; every caller shares this one object
     * and its listener.
     */
    private static PhotoProcessing instance;

    /**
     * Receives all analysis and crop results; when it is null those results are dropped without
     * notice.
     */
    private OnFaceListener onFaceListener;

    private OnPhotoHandleCallback onPhotoHandleCallback;

    /**
     * Returns the shared instance and replaces its listener, so an earlier registrant stops
     * getting callbacks.
     */
    public static PhotoProcessing getInstance(OnFaceListener onFaceListener) {
        if (instance == null) {
            instance = new PhotoProcessing();
        }
        instance.onFaceListener = onFaceListener;
        return instance;
    }

    /**
     * Returns the shared instance and leaves its listener as it is, which may be null if none was
     * ever set.
     */
    public static PhotoProcessing getInstance() {
        if (instance == null) {
            instance = new PhotoProcessing();
        }
        return instance;
    }

    // 图片人脸识别
    public void analyzerFace(Bitmap bp) {

        // A null bitmap returns at once and the listener is never called.
        if (bp == null) {
            return;
        }
        MLFaceAnalyzerSetting setting = new MLFaceAnalyzerSetting.Factory()
                .setPerformanceType(2)
                .setFeatureType(1)
                .setKeyPointType(1)
                .setShapeType(2)
                .create();
        // A new analyzer is made for each call, and both the success handler and the failure
        // handler stop it, so each call releases its own analyzer after reporting.
        MLFaceAnalyzer analyzerFace = MLAnalyzerFactory.getInstance().getFaceAnalyzer(setting);
        Task<List<MLFace>> task = analyzerFace.asyncAnalyseFrame(MLFrame.fromBitmap(bp));

        // OnSuccessListener
        task.addOnSuccessListener(new OnSuccessListener<List<MLFace>>() {
            @Override
            public void onSuccess(List<MLFace> mlFaces) {
                if (onFaceListener != null) {
                    // An empty face list is reported as null with success true, so listeners must
                    // test for null rather than for an empty list.
                    if (mlFaces.size() > 0) {
                        onFaceListener.onFaceAnalyzer(mlFaces, true, "");
                    } else {
                        onFaceListener.onFaceAnalyzer(null, true, "");
                    }
                }
                stopAnalyzer(analyzerFace);
            }
        });

        // OnFailureListener.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Detection failure.
                if (onFaceListener != null) {
                    // On failure the listener gets null faces, success false and the exception
                    // message, which may itself be null.
                    onFaceListener.onFaceAnalyzer(null, false, e.getMessage());
                }
                stopAnalyzer(analyzerFace);
            }
        });
    }

    /**
     * stop() can throw IOException; it is swallowed so the result callbacks finish normally.
     */
    private void stopAnalyzer(MLFaceAnalyzer analyzerFace) {
        try {
            analyzerFace.stop();
        } catch (IOException e) {
        }
    }

    // 图片人体抠图
    public void mattingPeople(Bitmap bp) {
        // A null bitmap returns without any listener call.
        if (bp == null) {
            return;
        }
        MLImageSegmentationSetting setting = new MLImageSegmentationSetting.Factory()
                .setExact(true)
                .setAnalyzerType(0)
                .setScene(2)
                .create();
        // As in analyzerFace, a fresh analyzer per call that each handler stops after notifying
        // the listener.
        MLImageSegmentationAnalyzer analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);
        Task<MLImageSegmentation> task =
                analyzer.asyncAnalyseFrame(new MLFrame.Creator().setBitmap(bp).create());
        task.addOnSuccessListener(new OnSuccessListener<MLImageSegmentation>() {
            @Override
            public void onSuccess(MLImageSegmentation mlImageSegmentation) {
                if (onFaceListener != null) {
                    // A null segmentation result is still reported with success true, so listeners
                    // must check for null.
                    if (mlImageSegmentation != null) {
                        onFaceListener.onPeopleMatting(mlImageSegmentation, true, "");
                    } else {
                        onFaceListener.onPeopleMatting(null, true, "");
                    }
                }
                stopAnalyzer(analyzer);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Detection failure.
                if (onFaceListener != null) {
                    onFaceListener.onPeopleMatting(null, false, e.getMessage());
                }
                stopAnalyzer(analyzer);
            }
        });
    }

    /**
     * Same swallowing of IOException on stop as the face analyzer overload.
     */
    private void stopAnalyzer(MLImageSegmentationAnalyzer analyzer) {
        try {
            analyzer.stop();
        } catch (IOException e) {
        }
    }

    /**
     * Passes a null person area, which the full overload replaces with the whole bitmap.
     */
    public void cropBitmap(Bitmap bp, MLFace mlFace, int cropWidth, int cropHeight, String text, Boolean isForeign) {
        if (bp != null && mlFace != null) {
            cropBitmap(bp, mlFace, null, cropWidth, cropHeight, text, isForeign);
        }
    }

    /**
     * ratio is height over width: a 295 x 413 request gives 413/295 = 1.4. A cropHeight of 0 gives
     * ratio 0, getCropData returns null, and no listener call is made.
     */
    public void cropBitmap(Bitmap bp, MLFace mlFace, PersonData personData, int cropWidth, int cropHeight, String text, Boolean isForeign) {
        if (bp != null && mlFace != null) {
            if (personData == null) {
                personData = new PersonData();
                personData.setX(0f);
                personData.setY(0f);
                personData.setWidth(bp.getWidth() * 1f);
                personData.setHeight(bp.getHeight() * 1f);
            }

            float faceX = mlFace.getCoordinatePoint().x;
            float faceY = mlFace.getCoordinatePoint().y;
            float faceWidth = mlFace.getWidth();
            float faceHeight = mlFace.getHeight();
            float ratio = (cropHeight * 1f) / (cropWidth * 1f);
            Map cropData = getCropData(mlFace, personData, ratio, bp.getWidth() * 1f, bp.getHeight() * 1f, isForeign);

            // A null map (invalid input) or a map without "code" ends the call silently.
            if (cropData != null && cropData.containsKey("code")) {
                // 合法证件照
                if (cropData.get("code").toString().equals("success")) {
                    Map data = (Map) cropData.get("data");
                    if (data != null) {
                        // getCropData stores the values as boxed Float, so these casts unbox them;
                        // the rectangle is then truncated to whole pixels.
                        float x = (float) data.get("x");
                        float y = (float) data.get("y");
                        float w = (float) data.get("w");
                        float h = (float) data.get("h");
                        int w_int = (int) w;
                        int h_int = (int) h;
                        // Bitmap.createBitmap throws IllegalArgumentException if the rectangle
                        // leaves the bitmap, and nothing here catches it.
                        Bitmap croppedBp = Bitmap.createBitmap(bp, (int) x, (int) y, w_int, h_int);
                        if (croppedBp != null) {
                            // Distance from the face's lower edge to the crop's lower edge: y=100,
                            // h=500, faceY=200, faceHeight=250 gives 100+500-200-250 = 150.
                            // toWatermark and the listener both receive this value.
                            int cropY = (int) ((y + h - faceY - faceHeight) * 1f);
                            Bitmap markBitmap = ImageUtils.toWatermark(croppedBp, text, cropY);
                            if (onFaceListener != null) {
                                // Passes the plain crop, the watermarked crop, its size, the gap
                                // below the face, the constant 1, success true and an empty
                                // message.
                                onFaceListener.onPeopleCrop(croppedBp, markBitmap, w_int, h_int, cropY, 1, true, "");
                            }
                        } else {
                            if (onFaceListener != null) {
                                onFaceListener.onPeopleCrop(null, null, w_int, h_int, 0, 1, true, cropData.get("msg").toString());
                            }
                        }
                    } else {
                        if (onFaceListener != null) {
                            onFaceListener.onPeopleCrop(null, null, 0, 0, 0, 1, true, cropData.get("msg").toString());
                        }
                    }
                } else {
                    if (onFaceListener != null) {
                        Object tmp = cropData.get("msg");
                        // On "fail" the message from getCropData is forwarded, with a fixed
                        // fallback text if none is present.
                        onFaceListener.onPeopleCrop(null, null, 0, 0, 0, 1, false, tmp == null ? "照片处理失败" : tmp.toString());
                    }
                }
            }
        }
    }

    // 图片人体裁剪
    public void cropPeople(Bitmap bp, MLFace mlFace, float ratio, String text, Boolean isForeign) {
        // Same flow as cropBitmap, except the caller gives the height/width ratio directly and the
        // person area is always the whole bitmap.
        if (bp != null && mlFace != null) {
            PersonData personData = new PersonData();
            personData.setX(0f);
            personData.setY(0f);
            personData.setWidth(bp.getWidth() * 1f);
            personData.setHeight(bp.getHeight() * 1f);

            float faceX = mlFace.getCoordinatePoint().x;
            float faceY = mlFace.getCoordinatePoint().y;
            float faceWidth = mlFace.getWidth();
            float faceHeight = mlFace.getHeight();
            Map cropData = getCropData(mlFace, personData, ratio, bp.getWidth() * 1f, bp.getHeight() * 1f, isForeign);

            if (cropData != null && cropData.containsKey("code")) {
                // 合法证件照
                if (cropData.get("code").toString().equals("success")) {
                    Map data = (Map) cropData.get("data");
                    if (data != null) {
                        float x = (float) data.get("x");
                        float y = (float) data.get("y");
                        float w = (float) data.get("w");
                        float h = (float) data.get("h");
                        int w_int = (int) w;
                        int h_int = (int) h;
                        Bitmap croppedBp = Bitmap.createBitmap(bp, (int) x, (int) y, w_int, h_int);
                        if (croppedBp != null) {
                            // Gap between face bottom and crop bottom, as in cropBitmap; for
                            // example y=50, h=600, faceY=300, faceHeight=200 gives 150.
                            int cropY = (int) (y + h - faceY - faceHeight);
                            Bitmap markBitmap = ImageUtils.toWatermark(croppedBp, text, cropY);
                            if (onFaceListener != null) {
                                onFaceListener.onPeopleCrop(croppedBp, markBitmap, w_int, h_int, cropY, 1, true, "");
                            }
                        } else {
                            if (onFaceListener != null) {
                                onFaceListener.onPeopleCrop(null, null, w_int, h_int, 0, 1, true, "");
                            }
                        }
                    } else {
                        if (onFaceListener != null) {
                            onFaceListener.onPeopleCrop(null, null, 0, 0, 0, 1, true, cropData.get("msg").toString());
                        }
                    }
                } else {
                    if (onFaceListener != null) {
                        Object tmp = cropData.get("msg");
                        onFaceListener.onPeopleCrop(null, null, 0, 0, 0, 1, false, tmp == null ? "照片处理失败" : tmp.toString());
                    }
                }
            }
        }
    }

    /**
     * Works out a crop from the face box alone, without getCropData. It reports
     * onAppropriate(false) instead of a crop when trimming would cut into the head, and reports
     * any exception as a failed crop.
     */
    public void cropPeople_old(Bitmap bp, MLFace mlFace, float ratio, String cropBottomText) {
        if (bp != null && mlFace != null) {
            try {
                float x = mlFace.getCoordinatePoint().x;
                float y = mlFace.getCoordinatePoint().y;
                float w = mlFace.getWidth();
                float h = mlFace.getHeight();
                float midFace = x + w / 2;

                float tmp_ratio;
                // 尺寸
                if (ratio >= 1.35) {
                    tmp_ratio = ratio - 0.1f;
                } else {
                    tmp_ratio = ratio - 0.05f;
                }
                float tmp;
                // Width needed for the face height at tmp_ratio, or the face width if that is
                // larger: h=300, w=200, ratio 1.4 gives tmp_ratio 1.3, and 300/1.3 = 230.8 exceeds
                // 200, so tmp = 230.8.
                if (h / tmp_ratio > w) {
                    tmp = h / tmp_ratio;
                } else {
                    tmp = w;
                }
                float xx = tmp / 2;
                // xx becomes tmp - w/2, the wanted margin left of the face: 230.8 - 100 = 130.8.
                xx = xx + xx - w / 2;
                float cropX = x;
                // 是否越界
                if (cropX > xx) {
                    cropX = xx;
                }
                // cropX = x - min(x, xx), floored at 0, so the crop starts xx pixels left of the
                // face or at the image edge. With x=400 this is 269.2, and cropW = 200 + 130.8*2 =
                // 461.
                cropX = x - cropX;
                if (!(cropX > 0)) {
                    cropX = 0;
                }
                int cropW = (int) (w + (x - cropX) * 2);

                // The lower edge is measured from the image top: face top plus 5/3 face heights.
                // With y=150 and h=300, cropH = 650.
                float cropY = 5 * h / 3;
                int cropH = (int) (cropY + y);
                // 照片越界
                float cropXW = cropX + cropW;
                // If the right edge passes the bitmap, the half-width becomes the space from the
                // face centre to the right edge minus 1. The height is scaled in proportion and
                // the crop is re-centred on the face.
                if (cropXW > bp.getWidth()) {
                    cropXW = bp.getWidth() - midFace - 1;
                    cropH = (int) ((cropH * (cropXW - 1)) * 2f / (cropW * 1f));
                    cropX = midFace - cropXW;
                    cropW = (int) (cropXW + cropXW);
                }
                float cropYH = cropH + 0;
                if (cropYH > bp.getHeight()) {
                    cropH = bp.getHeight();
                }
                // 尺寸检测
                float cropRatio = (cropH * 1f) / (cropW * 1f);
                float cropBottom = 0;
                // If the window is taller than ratio allows, cropBottom is the number of rows to
                // drop from the top, and it is used as the start row. With cropW 461 and ratio
                // 1.4, tmpH = 645, so cropH 650 gives cropBottom 5.
                if (cropRatio > ratio) {
                    // 调整裁剪起始纵坐标
                    int tmpH = (int) (cropW * ratio);
                    cropBottom = cropH - tmpH;
                }
                // A start row lower than a quarter face height above the face top would cut the
                // head, so the caller is told the photo is unsuitable and no crop is made.
                if (cropBottom > (y - h / 4)) {
                    if (onFaceListener != null) {
                        onFaceListener.onAppropriate(false);
                    }
                    return;
                }

                Bitmap croppedBp = Bitmap.createBitmap(bp, (int) cropX, (int) cropBottom, cropW, cropH - (int) cropBottom);

                if (croppedBp != null) {
                    // Reduces to cropH - y - h, the gap below the face: 650 - 150 - 300 = 200.
                    int cropBottomY = (int) (cropBottom + (cropH - (int) cropBottom) - y - h);
                    Bitmap markBitmap = ImageUtils.toWatermark(croppedBp, cropBottomText, cropBottomY);
                    if (onFaceListener != null) {
                        onFaceListener.onPeopleCrop(croppedBp, markBitmap, cropW, (cropH - (int) cropBottom), cropBottomY, 1, true, "");
                    }
                } else {
                    if (onFaceListener != null) {
                        onFaceListener.onPeopleCrop(null, null, cropW, (cropH - (int) cropBottom), 0, 1, true, "");
                    }
                }
            } catch (Exception e) {
                if (onFaceListener != null) {
                    onFaceListener.onPeopleCrop(null, null, 0, 0, 0, 1, false, "");
                }
            }
        }
    }

    /**
     * Returns null for invalid input. Otherwise it returns a map whose "code" is "fail" with a
     * "msg", or "success" with "data" holding Float x, y, w, h in bitmap pixels. The window is
     * centred horizontally on the face and runs from above the head to below the chin at the
     * requested height/width ratio.
     */
    public Map getCropData(MLFace mlFace, PersonData personData, float ratio, float bp_width, float bp_height, Boolean isForeign) {
        if (mlFace == null || personData == null || ratio <= 0 || bp_height <= 0 || bp_width <= 0) {
            return null;
        }
        Map res = new HashMap();
        res.put("code", "fail");
        float faceX = mlFace.getCoordinatePoint().x;
        float faceY = mlFace.getCoordinatePoint().y;
        float faceWidth = mlFace.getWidth();
        float faceHeight = mlFace.getHeight();
        float midFace = faceX + faceWidth / 2;

        // personData
        float dataX = personData.getX();
        float dataY = personData.getY();
        float dataWidth = personData.getWidth();
        float dataHeight = personData.getHeight();
        float dataX_1 = dataX + dataWidth;
        float dataY_1 = dataY + dataHeight;

        // check face
        //先检查人像是否完整或在图片内
        if (faceX < 0 || (faceX + faceWidth) > dataX_1 || faceY < 0 || (faceY + faceHeight) > dataY_1) {
            res.put("msg", "人脸不完整，请确保照片人物完整性");
            return res;
        }
        // Requires margins of 2/7 face width on each side and 8/27 face height above and below
        // (35/27 = 1 + 8/27). A 280-wide face needs 80 px clear on both sides.
        if (faceX - faceWidth * 2 / 7 < 0 || (faceX + faceWidth * 9 / 7) > dataX_1 || faceY - faceHeight * 8 / 27 < 0 || (faceY + faceHeight * 35 / 27) > dataY_1) {
            res.put("msg", "人脸太过边缘，请确保人物在照片中心");
            return res;
        }

        // 以脸中心为对称轴，取脸中心到左右边界的较小距离
        float maxWidth = midFace - dataX;
        if ((dataX_1 - midFace) < maxWidth) {
            maxWidth = dataX_1 - midFace;
        }

        // 默认开始纵坐标
        float minY = faceY - faceHeight * 0.73f;
        if (!isForeign) {
            minY = faceY - faceHeight * 0.66f;
        }

        // 最大y保证下巴不被裁剪为主

        // 下面程序保证裁剪图片的下巴能完整显示
        float maxY = faceY + faceHeight * 1.55f;
        float ratio_tmp = ratio;
        if (isForeign) {
            ratio_tmp = ratio;
        } else {
            // For non-foreign crops a smaller height/width ratio widens the window: 1.4 becomes
            // 1.28, 1.3 becomes 1.2, and 1.0 becomes 0.925.
            if (ratio >= 1.35f) {
                ratio_tmp = ratio - 0.12f;
            } else {
                if (ratio > 1.2f) {
                    ratio_tmp = ratio - 0.1f;
                } else {
                    ratio_tmp = ratio - 0.075f;
                }
            }
        }
        if (maxY > dataY_1) {
            maxY = dataY_1;
        }
        // Taken only when the person area starts below the image top. The top stays at the area
        // top, and ratio itself is reduced (by 0.13, 0.11 or 0.09) for non-foreign crops.
        if (dataY > 0) {
            // 上方照片有留白
            if (!isForeign) {
                // 调整大小，把裁剪的图片放大(大头照)
                if (ratio >= 1.35f) {
                    ratio = ratio - 0.13f;
                } else if (ratio > 1.2f) {
                    ratio = ratio - 0.11f;
                } else {
                    ratio = ratio - 0.09f;
                }
            }

            dataHeight = maxY - dataY;
            dataWidth = dataHeight / ratio;
            // If half the width would pass the symmetric space, the width is capped at twice
            // maxWidth and the height recomputed, keeping the top edge.
            if (maxWidth < dataWidth / 2) {
                dataWidth = maxWidth * 2;
                dataHeight = dataWidth * ratio;
            }
        } else {
            // With the area at the image top, the window starts at minY clamped to 0 and its width
            // follows from ratio_tmp.
            if (minY > 0) {
                dataY = minY;
            } else {
                dataY = 0;
            }

            dataHeight = maxY - dataY;
            dataWidth = dataHeight / ratio_tmp;

            if (maxWidth < dataWidth / 2) {
                dataWidth = maxWidth * 2;
                float dataHeight_tmp = dataWidth * ratio_tmp;

                // 检测处理完宽度的尺寸后，原起始是否要挪动
                float h_minus = dataHeight - dataHeight_tmp;
                float tmp_minus;
                // After the width cap shrinks the height by h_minus, the start may move down by up
                // to 0.06 face heights (0.055 if foreign) when h_minus exceeds 0.12 face heights.
                // Otherwise it may move by up to h_minus/2.
                if (h_minus / faceHeight > 0.12f) {
                    tmp_minus = 0.06f;
                    if (isForeign) {
                        tmp_minus = 0.055f;
                    }
                    tmp_minus = tmp_minus * faceHeight;
                } else {
                    tmp_minus = h_minus / 2;
                }
                // 下移起始纵坐标，但不超过tmp_minus
                float offsetY = 0;
                // It moves only when the face top is more than 0.55 face heights down, by the
                // excess up to tmp_minus. For faceHeight 300, h_minus 60 and faceY 400, the shift
                // is min(400 - 165, 18) = 18.
                if (!(faceY / faceHeight <= 0.55)) {
                    offsetY = faceY - 0.55f * faceHeight;
                    if (!(offsetY < tmp_minus)) {
                        offsetY = tmp_minus;
                    }
                }
                dataY += offsetY;
                dataHeight = dataHeight_tmp;
            }
        }

        // h_m is the face bottom relative to the window top; the space left beneath it must be at
        // least 8/27 face heights or the photo is refused.
        float h_m = (faceY - dataY) + faceHeight;
        // 确保头顶有空间
        if ((dataHeight - h_m) < (faceHeight * 8 / 27)) {
            res.put("msg", "照片不符合证件制作要求");
            return res;
        }

        // Centres the window on the face. A right-side overshoot is removed from both sides (width
        // minus twice the overshoot, x plus the overshoot), so the centre stays put and the right
        // edge meets the bitmap edge.
        float dataX_m = midFace - dataWidth / 2;
        float dataX_my = dataX_m + dataWidth;
        // 照片越界
        if (dataX_my > bp_width) {
            float tmp_outer_right = dataX_my - bp_width;
            dataWidth = dataWidth - tmp_outer_right * 2;
            dataX_m += tmp_outer_right;
        }

        float dataHeight_Real = dataHeight;
        float h_my = dataY + dataHeight;
        // 照片越界
        if (h_my > bp_height) {
            float tmp_outer_right = h_my - bp_height;
            dataHeight_Real = dataHeight - tmp_outer_right;
        }

        // Float values are autoboxed into the map, which is why callers cast them back to float.
        res.put("code", "success");
        Map data = new HashMap();
        data.put("x", dataX_m);
        data.put("y", dataY);
        data.put("w", dataWidth);
        data.put("h", dataHeight_Real);
        res.put("data", data);

        return res;
    }


    // 图片翻转
    public void flipBitmap(Bitmap bitmap, OnPhotoHandleCallback onPhotoHandleCallback) {
        if (bitmap == null) {
            return;
        }
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // 创建一个操作图像用的matrix对象
            Matrix matrix = new Matrix();
            // 水平镜像
            matrix.setScale(-1, 1);
            //将matrix应用到图片中，执行翻转

            matrix.postTranslate(w, 0);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            if (onPhotoHandleCallback != null) {
                onPhotoHandleCallback.onSuccess(bitmap);
            }
        } catch (Exception e) {
            if (onPhotoHandleCallback != null) {
                onPhotoHandleCallback.onFailure(e.getMessage());
            }
        }
    }

    /**
     * Returns a new bitmap with the jaw and cheek contour pulled inward, or null on null or empty
     * input. Both lists need at least 17 points (indices 1 to 16), or get throws
     * IndexOutOfBoundsException. The source bitmap is left unchanged.
     */
    public Bitmap slimFace(Bitmap mBitmap, List<MLPosition> mlCoordinates_old,
                           List<MLPosition> mlCoordinates, int strength) {
        if (mBitmap == null || mlCoordinates == null || mlCoordinates.size() <= 0 || mlCoordinates_old == null || mlCoordinates_old.size() <= 0) {
            return null;
        }
        float[] verts = new float[(WIDTH + 1) * (HEIGHT + 1) * 2];
        float mw = mBitmap.getWidth();
        float mh = mBitmap.getHeight();
        int index = 0;

        // Fills an evenly spaced grid: a 1000-pixel-wide bitmap gets vertex columns every 1000/200
        // = 5 px.
        for (int i = 0; i < HEIGHT + 1; i++) {
            float fy = (mh * i / HEIGHT);
            for (int j = 0; j < WIDTH + 1; j++) {
                verts[index * 2] = (mw * j / WIDTH);
                verts[index * 2 + 1] = fy;
                index += 1;
            }
        }

        // 下巴往脖子方向
        warp(verts,
                mlCoordinates_old.get(9).getX(),
                mlCoordinates_old.get(9).getY(),
                (mlCoordinates_old.get(9).getX() + mlCoordinates.get(9).getX()) / 2,
                (mlCoordinates_old.get(9).getY()),
                (strength * 15) + 90);
        warp(verts,
                mlCoordinates_old.get(10).getX(),
                mlCoordinates_old.get(10).getY(),
                (mlCoordinates_old.get(10).getX() + mlCoordinates.get(10).getX()) / 2,
                (mlCoordinates_old.get(10).getY()),
                (strength * 15) + 90);
        warp(verts,
                mlCoordinates_old.get(11).getX(),
                mlCoordinates_old.get(11).getY(),
                (mlCoordinates_old.get(11).getX() + mlCoordinates.get(11).getX()) / 2,
                (mlCoordinates_old.get(11).getY()),
                (strength * 15) + 90);
        warp(verts,
                mlCoordinates_old.get(12).getX(),
                mlCoordinates_old.get(12).getY(),
                (mlCoordinates_old.get(12).getX() + mlCoordinates.get(12).getX()) / 2,
                (mlCoordinates_old.get(12).getY()),
                (strength * 15) + 90);
        warp(verts,
                mlCoordinates_old.get(13).getX(),
                mlCoordinates_old.get(13).getY(),
                (mlCoordinates_old.get(13).getX() + mlCoordinates.get(13).getX()) / 2,
                (mlCoordinates_old.get(13).getY()),
                (strength * 15) + 90);
        warp(verts,
                mlCoordinates_old.get(14).getX(),
                mlCoordinates_old.get(14).getY(),
                (mlCoordinates_old.get(14).getX() + mlCoordinates.get(14).getX()) / 2,
                (mlCoordinates_old.get(14).getY()),
                (strength * 15) + 90);
        warp(verts,
                mlCoordinates_old.get(15).getX(),
                mlCoordinates_old.get(15).getY(),
                (mlCoordinates_old.get(15).getX() + mlCoordinates.get(15).getX()) / 2,
                (mlCoordinates_old.get(15).getY()),
                (strength * 15) + 90);
        warp(verts,
                mlCoordinates_old.get(16).getX(),
                mlCoordinates_old.get(16).getY(),
                (mlCoordinates_old.get(16).getX() + mlCoordinates.get(16).getX()) / 2,
                (mlCoordinates_old.get(16).getY()),
                (strength * 15) + 90);

        // 脸颊左侧内移
        warp(verts,
                mlCoordinates.get(1).getX(),
                mlCoordinates.get(1).getY(),
                (mlCoordinates_old.get(1).getX() + mlCoordinates.get(1).getX()) / 2,
                mlCoordinates.get(1).getY(),
                (strength * 15) + 90);
        warp(verts,
                mlCoordinates.get(2).getX(),
                mlCoordinates.get(2).getY(),
                (mlCoordinates_old.get(2).getX() + mlCoordinates.get(2).getX()) / 2,
                mlCoordinates.get(2).getY(),
                (strength * 15) + 90);
        warp(verts,
                mlCoordinates.get(3).getX(),
                mlCoordinates.get(3).getY(),
                (mlCoordinates_old.get(3).getX() + mlCoordinates.get(3).getX()) / 2,
                mlCoordinates.get(3).getY(),
                (strength * 15) + 90);
        warp(verts,
                mlCoordinates.get(4).getX(),
                mlCoordinates.get(4).getY(),
                (mlCoordinates_old.get(4).getX() + mlCoordinates.get(4).getX()) / 2,
                mlCoordinates.get(4).getY(),
                (strength * 15) + 90);
        warp(verts,
                mlCoordinates.get(5).getX(),
                mlCoordinates.get(5).getY(),
                (mlCoordinates_old.get(5).getX() + mlCoordinates.get(5).getX()) / 2,
                mlCoordinates.get(5).getY(),
                (strength * 15) + 90);
        warp(verts,
                mlCoordinates.get(6).getX(),
                mlCoordinates.get(6).getY(),
                (mlCoordinates_old.get(6).getX() + mlCoordinates.get(6).getX()) / 2,
                mlCoordinates.get(6).getY(),
                (strength * 15) + 90);
        warp(verts,
                mlCoordinates.get(7).getX(),
                mlCoordinates.get(7).getY(),
                (mlCoordinates_old.get(7).getX() + mlCoordinates.get(7).getX()) / 2,
                mlCoordinates.get(7).getY(),
                (strength * 15) + 90);
        warp(verts,
                mlCoordinates.get(8).getX(),
                mlCoordinates.get(8).getY(),
                (mlCoordinates_old.get(8).getX() + mlCoordinates.get(8).getX()) / 2,
                mlCoordinates.get(8).getY(),
                (strength * 15) + 90);

        // Draws the warped mesh into a fresh ARGB_8888 bitmap the size of the source.
        Bitmap bitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        //调用Canvas.drawBitmapMesh()让图片产生形变
        canvas.drawBitmapMesh(mBitmap, WIDTH, HEIGHT, verts, 0, null, 0, null);
        return bitmap;
    }

    /*float fx, float fy 为作用圆心点坐标
     * radius 是影响半径，
     * ddx，和 ddy 为拉伸目标点坐标*/
    private void warp(float[] verts, float fx, float fy, float ddx, float ddy, int radius) {
        //1、算出两个形变点之间的矩离。
        float dx = ddx - fx;
        float dy = ddy - fy;
        float dis = (float) Math.sqrt((dx * dx + dy * dy));
        //2、如果两点之间的距离小于两倍影响半径，把距离增大至两倍影响半径
        if (dis < 2 * radius)
            dis = 2 * radius;

        float r2 = radius * radius;

        int index = 0;

        // 数组理解：将图片宽和高各等分为WIDTH，边的点数为WIDTH+1，则需要申明一个两倍的点数，然后填数
        for (int i = 0; i < HEIGHT + 1; i++) {
            for (int j = 0; j < WIDTH + 1; j++) {
                // 图片边缘的点不会被拉伸
                if (i < 1 || i > HEIGHT - 1 || j < 1 || j > WIDTH - 1) {
                    index++;
                    continue;
                }
                // 已知verts[index]=j*bitmapWidth/WIDTH,则j=verts[index]*WIDTH/bitmapWidth
                float x = verts[index * 2];
                // 已知verts[index+1]=i*bitmapHeight/HEIGHT,则i=verts[index+1]*HEIGHT/bitmapHeight
                float y = verts[index * 2 + 1];

                //当前顶点（i，j）离圆心距离的平方。
                float p2 = (x - fx) * (x - fx) + (y - fy) * (y - fy);

                // 如果在圆外，不产生任何偏移
                if (p2 < r2) {
//                        当(p2 < r2)的时候，这里产生一个算法曲线，
//                        靠外圈的图形偏移比较小，而离形变中心点近的地方偏移比较大。
                    double pp = (r2 - p2) * (r2 - p2) / (((r2 - p2) + dis * dis) * ((r2 - p2) + dis * dis));

                    verts[index * 2] += dx * pp;
                    verts[index * 2 + 1] += dy * pp;
                }
                index++;
            }
        }
    }

    //    	圆心点坐标（x0,y0）半径r；
    //    	以圆心为中心扩散拉伸
    public Bitmap magnifyEyes(Bitmap sourceBitmap, Point centerPoint_left, Point centerPoint_right, int radius_l, int radius_r, float p) {
        if (sourceBitmap == null || (centerPoint_left == null && centerPoint_right == null)) {
            return null;
        }
        Bitmap bitmap = sourceBitmap;
        if (centerPoint_left != null) {
            bitmap = magnifyEye(bitmap, centerPoint_left, radius_l, p);
        }
        if (centerPoint_right != null) {
            bitmap = magnifyEye(bitmap, centerPoint_right, radius_r, p);
        }
        return bitmap;
    }

    //    	圆心点坐标（x0,y0）半径r；
    //    	以圆心为中心扩散拉伸
    public Bitmap magnifyEye(Bitmap sourceBitmap, Point centerPoint, int radius, float p) {
        Bitmap bitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true); // 源图片的副本图片，即最终返回图片
        //需要遍历的矩形区域
        int startX = Math.max(centerPoint.x - radius, 0);
        int startY = Math.max(centerPoint.y - radius, 0);
        int endX = (centerPoint.x + radius) >= sourceBitmap.getWidth() ? (sourceBitmap.getWidth() - 1) : (centerPoint.x + radius);
        int endY = (centerPoint.y + radius) >= sourceBitmap.getHeight() ? (sourceBitmap.getHeight() - 1) : (centerPoint.y + radius);
        int radiusPower2 = radius * radius; // 半径的平方
        double length = 0; //鱼眼效果 映射区域点与圆心距离
        int nX = 0;
        int nY = 0;
        int relX = 0;
        int relY = 0;
        double k = 0;
        // strength = (2p+5)/10: p=0 gives 0.5, so at t = 0.5 the sample comes from 1 -
        // 0.25*0.5*0.5 = 0.9375 of the distance.
        float strength = (2 * p + 5) / 10f;
        for (int i = startY; i <= endY; i++) {
            relY = i - centerPoint.y; //映射像素点与圆心y坐标之差
            for (int j = startX; j <= endX; j++) {
                //实现图像大小不变下实现放大镜效果
                relX = j - centerPoint.x;           //映射像素点与圆心x坐标之差
                if ((relX * relX + relY * relY) <= radiusPower2) {
                    //当在生效点的范围内开始处理
                    length = Math.sqrt(relX * relX + relY * relY);//记录映射像素点与圆心距离
                    //F_R函数式原图像素点对应像素点的比例函数
                    k = length
                            / radius;
                    k = length * (1 - (k - 1) * (k - 1) * k * strength);
                    //由此，得到映射像素点与原本像素点之间的映射关系
                    nX = checkY((int) (relY / length * k + centerPoint.y + 0.5), sourceBitmap);
                    nY = checkX((int) (relX / length * k + centerPoint.x + 0.5), sourceBitmap);
                    // The centre pixel has length 0, and its division would not give a usable
                    // coordinate, so it keeps its original colour.
                    if (j == centerPoint.x && i == centerPoint.y) {
                        continue;
                    } else {
                        //取得原图映射点的颜色值,然后赋值于图像上
                        bitmap.setPixel(j, i, sourceBitmap.getPixel(nY, nX));
                    }
                }
            }
        }
        return bitmap;
    }

    //判断是否超出图像边界
    private int checkY(int y, Bitmap bm) {
        // Clamps a row index into 0..height-1.
        if (y < 0) y = 0;
        else if (y >= bm.getHeight()) y = bm.getHeight() - 1;
        return y;
    }

    //判断是否超出图像边界
    private int checkX(int x, Bitmap bm) {
        // Clamps a column index into 0..width-1.
        if (x < 0) x = 0;
        else if (x >= bm.getWidth()) x = bm.getWidth() - 1;
        return x;
    }
}
