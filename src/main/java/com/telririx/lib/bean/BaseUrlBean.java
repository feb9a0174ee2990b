/*
 * Groups five string values under the names shown, nested in ProjectBean as baseUrls; each getter
 * returns null until its setter runs.
 */
package com.telririx.lib.bean;

public class BaseUrlBean {

    /**
     * The accessor pairs are plain pass-throughs with no validation, so an empty or malformed
     * value comes back exactly as set.
     */
    private String baokun;

    private String telririx;

    private String kuiruan;

    private String hanjing;

    private String naoqiang;

    public String getBaokun() {
        return baokun;
    }

    public void setBaokun(String baokun) {
        this.baokun = baokun;
    }

    public String getTelririx() {
        return telririx;
    }

    public void setTelririx(String telririx) {
        this.telririx = telririx;
    }

    public String getKuiruan() {
        return kuiruan;
    }

    public void setKuiruan(String kuiruan) {
        this.kuiruan = kuiruan;
    }

    public String getHanjing() {
        return hanjing;
    }

    public void setHanjing(String hanjing) {
        this.hanjing = hanjing;
    }

    public String getNaoqiang() {
        return naoqiang;
    }

    public void setNaoqiang(String naoqiang) {
        this.naoqiang = naoqiang;
    }
}
