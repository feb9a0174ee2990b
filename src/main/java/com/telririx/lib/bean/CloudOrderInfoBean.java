/*
 * Carries one order line: a buy count, two image URL strings, a type code and two long ids, with
 * plain accessor pairs and no checks. It mirrors OrderInfoParmesBean, except that it holds keyId
 * where that class holds id and createTime.
 */
package com.telririx.lib.bean;

public class CloudOrderInfoBean {

    /**
     * buyNum : 1
     * exType : 4
     * keyId : 92161421815560192
     */

    private int buyNum;
    private String exImgUrl;
    private int exType;
    private String imgUrl;
    /**
     * keyId is a long because the sample value 92161421815560192 is far above the int maximum of
     * 2147483647.
     */
    private long keyId;
    private long exId;

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getExImgUrl() {
        return exImgUrl;
    }

    public void setExImgUrl(String exImgUrl) {
        this.exImgUrl = exImgUrl;
    }

    public int getExType() {
        return exType;
    }

    public void setExType(int exType) {
        this.exType = exType;
    }

    public long getKeyId() {
        return keyId;
    }

    public void setKeyId(long keyId) {
        this.keyId = keyId;
    }

    public long getExId() {
        return exId;
    }

    public void setExId(long exId) {
        this.exId = exId;
    }
}
