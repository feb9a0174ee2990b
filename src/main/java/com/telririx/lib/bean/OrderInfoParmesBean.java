package com.telririx.lib.bean;

/**
 * Order parameters; ids here are int, unlike the long ids in CloudOrderInfoBean, so large ids
 * would not fit.
 */
public class OrderInfoParmesBean {

    /**
     * An int cannot hold ids the size of 92161421815560192.
     */
    private int exId;
    private int exType;
    private int id;
    private String imgUrl;
    private int buyNum;
    private String exImgUrl;
    private String createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public int getExId() {
        return exId;
    }

    public void setExId(int exId) {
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
