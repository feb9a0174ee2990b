// Stand-in for HMS ML Kit's com.huawei.hms.mlsdk.face.MLFace (not the real library): a face's box
// (top-left point, width, height) and its outlines, in pixels of the analysed bitmap. Plain
// fields only, so Gson can write it.
package com.huawei.hms.mlsdk.face;

import android.graphics.PointF;

import java.util.List;

public class MLFace {

    private float left;
    private float top;
    private float width;
    private float height;
    private List<MLFaceShape> faceShapeList;

    public MLFace(float left, float top, float width, float height, List<MLFaceShape> faceShapeList) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.faceShapeList = faceShapeList;
    }

    public PointF getCoordinatePoint() {
        return new PointF(left, top);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** The outline of the given type, or null when the analyzer wasn't asked for shapes. */
    public MLFaceShape getFaceShape(int type) {
        if (faceShapeList != null) {
            for (MLFaceShape shape : faceShapeList) {
                if (shape.getFaceShapeType() == type) {
                    return shape;
                }
            }
        }
        return null;
    }
}
