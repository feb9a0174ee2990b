/*
 * Holds version data: an integer code, seven more integer flags under short names, and a logo URL
 * string, nested in ProjectBean as version. All eight ints default to 0 when unset, while the
 * sample shows each as 1, so a caller testing a flag cannot tell an absent value from an explicit
 * 0.
 */
package com.telririx.lib.bean;

public class VersionBean {

    /**
     * code : 1
     * exercise : 1
     * qq : 1
     * mi : 1
     * hr : 1
     * hw : 1
     * vo : 1
     * op : 1
     */

    private int code;
    private int exercise;
    private int qq;
    private int mi;
    private int hr;
    private int hw;
    private int vo;
    private int op;
    /**
     * logoUrl is the only non-int member and is absent from the sample above, so expect it to be
     * null.
     */
    private String logoUrl;

    /**
     * The accessors are listed in a different order from the fields, but each reads or writes only
     * its own field.
     */
    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public int getVo() {
        return vo;
    }

    public void setVo(int vo) {
        this.vo = vo;
    }

    public int getHw() {
        return hw;
    }

    public void setHw(int hw) {
        this.hw = hw;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public int getMi() {
        return mi;
    }

    public void setMi(int mi) {
        this.mi = mi;
    }

    public int getQq() {
        return qq;
    }

    public void setQq(int qq) {
        this.qq = qq;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getExercise() {
        return exercise;
    }

    public void setExercise(int exercise) {
        this.exercise = exercise;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
