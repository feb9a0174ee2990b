/*
 * Plain holder for the fields of one order: two long ids, a type, a buy count, two image URL
 * strings and a creation time kept as text, each with a pass-through getter and setter.
 */
package com.telririx.lib.bean;

/**
 * Order parameters; ids are long, as in CloudOrderInfoBean, so large ids fit.
 */
public class OrderInfoParmesBean {

    /**
     * Ids may be the size of 92161421815560192.
     */
    private long exId;
    private int exType;
    /**
     * id takes the place of CloudOrderInfoBean's keyId; an id as large as the sample above also
     * exceeds 2^53, so passing it through a double would lose its last digits.
     */
    private long id;
    private String imgUrl;
    /**
     * buyNum reads 0 if it is never set.
     */
    private int buyNum;
    private String exImgUrl;
    /**
     * createTime stays a String, so no date format is enforced and whatever text is set comes back
     * unchanged.
     */
    private String createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getExImgUrl() {
        return exImgUrl;
    }

    public void setExImgUrl(String exImgUrl) {
        this.exImgUrl = exImgUrl;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getExId() {
        return exId;
    }

    public void setExId(long exId) {
        this.exId = exId;
    }

    public int getExType() {
        return exType;
    }

    public void setExType(int exType) {
        this.exType = exType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
