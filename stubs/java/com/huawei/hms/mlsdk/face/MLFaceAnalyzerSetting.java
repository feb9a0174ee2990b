// Stand-in for HMS ML Kit's com.huawei.hms.mlsdk.face.MLFaceAnalyzerSetting (not the real
// library). Of the options only the shape type changes the stand-in's result: with 2 (TYPE_SHAPES)
// the faces carry their contour and eye outlines.
package com.huawei.hms.mlsdk.face;

public class MLFaceAnalyzerSetting {

    final boolean shapes;

    private MLFaceAnalyzerSetting(boolean shapes) {
        this.shapes = shapes;
    }

    public static class Factory {
        private int shapeType;

        public Factory setPerformanceType(int performanceType) {
            return this;
        }

        public Factory setFeatureType(int featureType) {
            return this;
        }

        public Factory setKeyPointType(int keyPointType) {
            return this;
        }

        public Factory setShapeType(int shapeType) {
            this.shapeType = shapeType;
            return this;
        }

        public MLFaceAnalyzerSetting create() {
            return new MLFaceAnalyzerSetting(shapeType == 2);
        }
    }
}
