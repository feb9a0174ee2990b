// Stand-in for HMS ML Kit's com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting (not the real
// library). The stand-in always does body segmentation with the foreground only, which is what
// the app asks for (exact, BODY_SEG, FOREGROUND_ONLY).
package com.huawei.hms.mlsdk.imgseg;

public class MLImageSegmentationSetting {

    public static class Factory {
        public Factory setExact(boolean exact) {
            return this;
        }

        public Factory setAnalyzerType(int analyzerType) {
            return this;
        }

        public Factory setScene(int scene) {
            return this;
        }

        public MLImageSegmentationSetting create() {
            return new MLImageSegmentationSetting();
        }
    }
}
