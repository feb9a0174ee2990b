// Stand-in for HMS ML Kit's com.huawei.hms.mlsdk.imgseg.MLImageSegmentation (not the real
// library): the person cut out on a transparent background.
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

public class MLImageSegmentation {

    private final Bitmap foreground;

    public MLImageSegmentation(Bitmap foreground) {
        this.foreground = foreground;
    }

    public Bitmap getForeground() {
        return foreground;
    }
}
