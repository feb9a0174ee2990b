/*
 * Data holder for one row of the idphoto_print table. IdphotoPrintDao.readEntity fills the full
 * constructor in column order. The id stays null until the DAO inserts the row and sets the
 * generated key.
 */
package com.telririx.first.idphoto.dao;

/**
 * One print spec: how many photos a sheet holds and the price of a sheet.
 */
public class IdphotoPrint {
    private Long id;
    /**
     * Primitive, so it maps to a NOT NULL column and is 0 after the no-arg constructor.
     */
    private int pNum;
    /**
     * Stored in a REAL column; the DAO binds it as a double and reads it back with getFloat.
     */
    private float pPrice;
    private Long createTime;
    private Long cloudUpdateTime;
    private Long cloudId;

    /**
     * Parameter order must match column order 0 to 5 as readEntity passes it.
     */
    public IdphotoPrint(Long id, int pNum, float pPrice, Long createTime, Long cloudUpdateTime,
            Long cloudId) {
        this.id = id;
        this.pNum = pNum;
        this.pPrice = pPrice;
        this.createTime = createTime;
        this.cloudUpdateTime = cloudUpdateTime;
        this.cloudId = cloudId;
    }

    public IdphotoPrint() { }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getPNum() {
        return pNum;
    }

    public void setPNum(int pNum) {
        this.pNum = pNum;
    }

    public float getPPrice() {
        return pPrice;
    }

    public void setPPrice(float pPrice) {
        this.pPrice = pPrice;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getCloudUpdateTime() {
        return cloudUpdateTime;
    }

    public void setCloudUpdateTime(Long cloudUpdateTime) {
        this.cloudUpdateTime = cloudUpdateTime;
    }

    public Long getCloudId() {
        return cloudId;
    }

    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
    }

}
