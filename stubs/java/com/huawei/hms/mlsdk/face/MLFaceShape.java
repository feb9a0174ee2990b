// Stand-in for HMS ML Kit's com.huawei.hms.mlsdk.face.MLFaceShape (not the real library): an
// outline of one face part (1 face contour, 2 left eye, 3 right eye), in bitmap pixels.
package com.huawei.hms.mlsdk.face;

import com.huawei.hms.mlsdk.common.MLPosition;

import java.util.List;

public class MLFaceShape {

    private int faceShapeType;
    private List<MLPosition> points;

    public MLFaceShape(int faceShapeType, List<MLPosition> points) {
        this.faceShapeType = faceShapeType;
        this.points = points;
    }

    int getFaceShapeType() {
        return faceShapeType;
    }

    public List<MLPosition> getPoints() {
        return points;
    }
}
