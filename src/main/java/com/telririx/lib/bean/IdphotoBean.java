/*
 * Describes one entry of a photo list: a long id, a name, integer fields mw, mh, pw, ph, dpi and
 * ep, a float price, layout and print flags, three style strings, and two timestamps. It is pure
 * data; every accessor reads or writes one field with no checks.
 */
package com.telririx.lib.bean;

public class IdphotoBean {

    /**
     * id : 90669375583637504
     * name : 1寸
     * mw : 295
     * mh : 413
     * pw : 500
     * ph : 707
     * dpi : 350
     * price : 3
     * ep : 413
     * typesetting : 0
     * ff :
     * fs :
     * bgcolor :
     * print : 0
     * pId : 4
     * recTime : 1608784882
     * updateTime : 2021-05-22T08:19:16.593+08:00
     */

    private long id;
    private String name;
    private int mw;
    private int mh;
    private int pw;
    private int ph;
    private int dpi;
    /**
     * price is a float, so the sample 3 is held as 3.0f, and a fractional price such as 0.1 is
     * only approximated in binary.
     */
    private float price;
    private int ep;
    /**
     * typesetting and print are ints, 0 in the sample; no other value is checked or limited here.
     */
    private int typesetting;
    private String ff;
    private String fs;
    /**
     * ff, fs and bgcolor have no defaults, so an absent value stays null.
     */
    private String bgcolor;
    private int print;
    /**
     * The accessors for pId are getPId and setPId, with a capital P after get and set.
     */
    private int pId;
    /**
     * recTime is a numeric long, while updateTime keeps the offset date-time text shown above, so
     * neither is parsed or compared with the other here.
     */
    private long recTime;
    private String updateTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMw() {
        return mw;
    }

    public void setMw(int mw) {
        this.mw = mw;
    }

    public int getMh() {
        return mh;
    }

    public void setMh(int mh) {
        this.mh = mh;
    }

    public int getPw() {
        return pw;
    }

    public void setPw(int pw) {
        this.pw = pw;
    }

    public int getPh() {
        return ph;
    }

    public void setPh(int ph) {
        this.ph = ph;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getEp() {
        return ep;
    }

    public void setEp(int ep) {
        this.ep = ep;
    }

    public int getTypesetting() {
        return typesetting;
    }

    public void setTypesetting(int typesetting) {
        this.typesetting = typesetting;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public String getFs() {
        return fs;
    }

    public void setFs(String fs) {
        this.fs = fs;
    }

    public String getFf() {
        return ff;
    }

    public void setFf(String ff) {
        this.ff = ff;
    }

    public int getPrint() {
        return print;
    }

    public void setPrint(int print) {
        this.print = print;
    }

    public int getPId() {
        return pId;
    }

    public void setPId(int pId) {
        this.pId = pId;
    }

    public long getRecTime() {
        return recTime;
    }

    public void setRecTime(long recTime) {
        this.recTime = recTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
