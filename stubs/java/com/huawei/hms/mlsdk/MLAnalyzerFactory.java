// Stand-in for HMS ML Kit's com.huawei.hms.mlsdk.MLAnalyzerFactory (not the real library): hands
// out the stand-in face and body-segmentation analyzers.
package com.huawei.hms.mlsdk;

import com.huawei.hms.mlsdk.face.MLFaceAnalyzer;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzerSetting;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;

public class MLAnalyzerFactory {

    private static final MLAnalyzerFactory INSTANCE = new MLAnalyzerFactory();

    public static MLAnalyzerFactory getInstance() {
        return INSTANCE;
    }

    public MLFaceAnalyzer getFaceAnalyzer(MLFaceAnalyzerSetting setting) {
        return new MLFaceAnalyzer(setting);
    }

    public MLImageSegmentationAnalyzer getImageSegmentationAnalyzer(MLImageSegmentationSetting setting) {
        return new MLImageSegmentationAnalyzer(setting);
    }
}
