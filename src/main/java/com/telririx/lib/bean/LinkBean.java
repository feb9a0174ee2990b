package com.telririx.lib.bean;

/**
 * Holds the base URL used for WeChat pay links.
 */
public class LinkBean {

    private String baseWxPayUrl;

    public String getBaseWxPayUrl() {
        return baseWxPayUrl;
    }

    public void setBaseWxPayUrl(String baseWxPayUrl) {
        this.baseWxPayUrl = baseWxPayUrl;
    }
}
