// Stand-in for HMS ML Kit's com.huawei.hms.mlsdk.common.MLPosition (not the real library): a point
// in bitmap pixels.
package com.huawei.hms.mlsdk.common;

public class MLPosition {

    private Float x;
    private Float y;

    public MLPosition(Float x, Float y) {
        this.x = x;
        this.y = y;
    }

    public Float getX() {
        return x;
    }

    public Float getY() {
        return y;
    }
}
