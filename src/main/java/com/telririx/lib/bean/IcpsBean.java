/*
 * Holds two strings under the keys baokun and telririx, which are two of the five names in
 * BaseUrlBean, nested in ProjectBean as icps.
 */
package com.telririx.lib.bean;

public class IcpsBean {

    private String baokun;

    private String telririx;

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
}
