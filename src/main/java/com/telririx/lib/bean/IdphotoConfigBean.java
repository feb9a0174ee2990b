package com.telririx.lib.bean;

/**
 * Only multiPrice here; the sample value is 0.
 */
public class IdphotoConfigBean {

    /**
     * multiPrice : 0
     */

    private float multiPrice;

    public float getMultiPrice() {
        return multiPrice;
    }

    public void setMultiPrice(float multiPrice) {
        this.multiPrice = multiPrice;
    }
}
