// Stand-in for HMS ML Kit's com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer (not the real
// library). It cuts the person out of the picture: the pixels that the border's plain background
// doesn't reach keep their colour, the background becomes transparent. Same size as the input.
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.FrameAnalysis;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;

public class MLImageSegmentationAnalyzer {

    public MLImageSegmentationAnalyzer(MLImageSegmentationSetting setting) {
    }

    public Task<MLImageSegmentation> asyncAnalyseFrame(final MLFrame frame) {
        return Task.callInBackground(() -> {
            FrameAnalysis analysis = new FrameAnalysis(frame);
            int[] colors = analysis.pixels.clone();
            for (int i = 0; i < colors.length; i++) {
                if (analysis.background[i]) {
                    colors[i] = Color.TRANSPARENT;
                }
            }
            Bitmap foreground = Bitmap.createBitmap(analysis.width, analysis.height, Bitmap.Config.ARGB_8888);
            foreground.setPixels(colors, 0, analysis.width, 0, 0, analysis.width, analysis.height);
            return new MLImageSegmentation(foreground);
        });
    }

    /**
     * Releases nothing here, unlike the real analyzer, which frees its resources.
     */
    public void stop() throws IOException {
    }
}
